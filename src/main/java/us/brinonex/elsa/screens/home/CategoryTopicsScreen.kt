package us.brinonex.elsa.screens.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout

import us.brinonex.elsa.R
import us.brinonex.elsa.analytics.AnalyticsTracker
import us.brinonex.elsa.api.content.server.model.Category
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.helper.TopicsScreenHelper
import us.brinonex.elsa.screens.home.adapters.AllCategoryTopicsAdapter
import us.brinonex.elsa.screens.home.adapters.CategoryTopicsListAdapter
import us.brinonex.elsa.screens.home.adapters.ContinueRecyclerViewAdapter
import us.brinonex.elsa.screens.home.model.CategoryTopicModel
import us.brinonex.elsa.screens.home.model.ExploreTopicModel

class CategoryTopicsScreen(
        val activity: ScreenBase,
        val view: View,
        val analyticsTracker: AnalyticsTracker?
) {

    // Views
    private var continueListView: RecyclerView? = null
    private var categoriesListView: RecyclerView? = null
    private var categoryTopicsListView: RecyclerView? = null
    private var appBarTopicScreen: AppBarLayout? = null

    // Lists, data and adapters
    private var exploreTopicModels: MutableList<ExploreTopicModel>? = mutableListOf()
    private var categoryTopicModels: MutableList<CategoryTopicModel>? = mutableListOf()
    private var categoryTopicsListAdapter: CategoryTopicsListAdapter? = null
    private var allCategoryTopicsAdapter: AllCategoryTopicsAdapter? = null
    private var categoryTabAdapter: CategoryTabAdapter? = null

    // Topic screen helper
    private var topicsScreenHelper: TopicsScreenHelper? = TopicsScreenHelper(activity, analyticsTracker)

    private fun populateContinueLearning() {
        val continueLearningTitle = view.findViewById<TextView>(R.id.continue_learning_title)
        val lastSavedTopics = topicsScreenHelper?.getLastSavedTopicModels()

        if (lastSavedTopics != null && !lastSavedTopics.isEmpty()) {
            val continueRecyclerViewAdapter = ContinueRecyclerViewAdapter(lastSavedTopics, activity, topicsScreenHelper)
            continueListView?.adapter = continueRecyclerViewAdapter
            continueLearningTitle.visibility = View.VISIBLE
            continueListView?.visibility = View.VISIBLE
        } else {
            continueLearningTitle.visibility = View.GONE
            continueListView?.visibility = View.GONE
        }
    }

    fun initViews() {
        continueListView = view.findViewById(R.id.continue_list_view)
        val dividerItemDecoration = DividerItemDecoration(
                activity, LinearLayoutManager.HORIZONTAL
        )
        val horizontalDividerDrawable = ContextCompat.getDrawable(activity, R.drawable.continue_topic_divider)
        if (horizontalDividerDrawable != null) {
            dividerItemDecoration.setDrawable(horizontalDividerDrawable)
        }
        continueListView?.addItemDecoration(dividerItemDecoration)
        val continueListViewLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        continueListView?.layoutManager = continueListViewLayoutManager

        categoriesListView = view.findViewById(R.id.categories_list_view)
        categoriesListView?.addItemDecoration(dividerItemDecoration)
        val categoriesListViewLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        categoriesListView?.layoutManager = categoriesListViewLayoutManager

        categoryTopicsListView = view.findViewById(R.id.category_topics_list)
        val categoryTopicsLayoutManager = LinearLayoutManager(activity)
        categoryTopicsListView?.layoutManager = categoryTopicsLayoutManager

        appBarTopicScreen = view.findViewById(R.id.appbar_layout)
    }

    fun populateAllContents(isUpdate: Boolean = false) {
        topicsScreenHelper?.initCategoryTopicMap()
        populateContinueLearning()

        // Set up category topics
        var selectedCategoryId: Int? = null
        if (isUpdate) {
            // Only an update keeps the earlier selection; a first load passes null so the tabs are
            // rebuilt from the pressed flags.
            selectedCategoryId = topicsScreenHelper?.getSelectedCategoryId()
        }
        setupCategoryTabs(selectedCategoryId)
    }

    fun updateCategorizedTopics(categoryId: Int): Boolean {
        val topicModels = topicsScreenHelper?.getTopicModelsByCategoryId(categoryId)
        if (topicModels != null && !topicModels.isEmpty()) {
            // Category id 1000 is the "All" tab; its own topic list only gates entry here, and the
            // view is rebuilt from every other category instead.
            if (categoryId == 1000) {
                val sortedCategories = topicsScreenHelper?.getSortedCategories()

                // This case is the "All" category: the topics of every other category are grouped by category name.
                // First, collect the categories and their related topics into the list, in sorted order.
                if (sortedCategories != null) {
                    categoryTopicModels?.clear()
                    for (category in sortedCategories) {
                        // The "All" category is skipped so its topics are not listed again as a
                        // group of their own.
                        if (category.id != 1000) {
                            val listTopics: List<ExploreTopicModel>? = topicsScreenHelper?.getTopicModelsByCategoryId(category.id)
                            val title = category.name
                            val categoryTopicModel = CategoryTopicModel(title, listTopics)
                            categoryTopicModels?.add(categoryTopicModel)
                        }
                    }

                    // Second, Create adapter and add into list view
                    if (allCategoryTopicsAdapter == null) {
                        // The adapter holds the same list object that was cleared and refilled
                        // above, so later calls only need to notify it. Setting it as the list's
                        // adapter replaces any single-category adapter.
                        allCategoryTopicsAdapter = AllCategoryTopicsAdapter(categoryTopicModels, activity, topicsScreenHelper)
                        categoryTopicsListView?.adapter = allCategoryTopicsAdapter
                    } else {
                        allCategoryTopicsAdapter?.notifyDataSetChanged()
                    }
                    // Dropping the other adapter makes the next switch to a single category build
                    // a new adapter and attach it again, instead of notifying one that is no
                    // longer on screen.
                    categoryTopicsListAdapter = null
                }
            } else {
                // Otherwise, we will display the topics based on the category passed in the argument.
                exploreTopicModels?.clear()
                exploreTopicModels?.addAll(topicModels)

                // Notify the new list to the adapter or create one if its null
                if (categoryTopicsListAdapter == null) {
                    // The adapter shares exploreTopicModels, so clearing and refilling that list
                    // before notifying is what updates the rows.
                    categoryTopicsListAdapter = CategoryTopicsListAdapter(exploreTopicModels ?: ArrayList(), activity, topicsScreenHelper)
                    categoryTopicsListView?.adapter = categoryTopicsListAdapter
                } else {
                    categoryTopicsListAdapter?.notifyDataSetChanged()
                }
                // Dropped so that going back to "All" attaches its adapter to the list view again.
                allCategoryTopicsAdapter = null
            }
            return true
        }
        // Returns false when the category has no topics; nothing on screen changes and the caller
        // leaves the tabs as they were.
        return false
    }

    private fun setupCategoryTabs(category: Int?) {

        // If there is no tab adapter yet or no category is given, the tabs are rebuilt from the sorted categories.
        // Otherwise the tab of the given category is selected and its topics are displayed.
        if (categoryTabAdapter == null || category == null) {
            val sortedCategories = topicsScreenHelper?.getSortedCategories()
            // A fresh adapter replaces the old one, so tab state comes from the isPressed flags on
            // the sorted categories.
            categoryTabAdapter = CategoryTabAdapter(sortedCategories, true)
            categoriesListView?.adapter = categoryTabAdapter

            // Select the first category that is marked as pressed.
            sortedCategories?.forEach {
                if (it.isPressed) {
                    categoryTabAdapter?.onCategoryClick(it.id, true)
                    // Stops at the first pressed category so only one tab is selected. If none is
                    // pressed, no topics are loaded.
                    return
                }
            }
        } else {
            // Pressed flags are set before the click so that a failed update, when the category
            // has no topics, still leaves this tab drawn as pressed.
            categoryTabAdapter?.categories?.forEach { it.isPressed = it.id == category }
            categoryTabAdapter?.onCategoryClick(category, true)
        }
    }

    inner class CategoryTabAdapter(
        val categories: List<Category>?,
        var firstTime: Boolean

    ) : RecyclerView.Adapter<CategoryTabAdapter.CategoryViewHolder>() {

        inner class CategoryViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val titleView: TextView = itemView.findViewById(R.id.title_view)
            val leftPaddngView: View = itemView.findViewById(R.id.left_padding_view)
            val rightPaddngView: View = itemView.findViewById(R.id.right_padding_view)
        }

        /**
         * autoPress marks a selection made by code, which is not tracked as a user choice.
         */
        fun onCategoryClick(id: Int, autoPress: Boolean) {
            // First check if there are any topics
            if (updateCategorizedTopics(id)) {
                var selectedCategory: Category? = null

                // Mark only the clicked tab as pressed
                categories?.forEach {
                    it.isPressed = it.id == id

                    if(it.id == id) {
                        selectedCategory = it
                    }
                }

                if (id == 1000) {
                    // Collapsing the app bar leaves more room for the grouped "All" list.
                    appBarTopicScreen?.setExpanded(false)
                }

                topicsScreenHelper?.selectedSection = selectedCategory

                if (!autoPress) {
                    topicsScreenHelper?.trackCategorySelected(selectedCategory?.name)
                }
                // Rebinds every tab so the pressed and normal backgrounds follow the new
                // selection.
                notifyDataSetChanged()
            }
        }

        override fun getItemCount(): Int {
            return categories?.size ?: 0
        }

        override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
            val category = categories?.get(position)
            category?.let { item ->
                holder.titleView.text = item.name

                // Only the first tab shows the left padding view, giving the row a leading gap;
                // the right padding view is always hidden.
                if (position == 0) {
                    holder.leftPaddngView.visibility = View.VISIBLE
                    holder.rightPaddngView.visibility = View.GONE
                } else {
                    holder.leftPaddngView.visibility = View.GONE
                    holder.rightPaddngView.visibility = View.GONE
                }

                holder.titleView.setBackgroundResource(if (item.isPressed) R.drawable.category_tab_pressed_bg else R.drawable.category_tab_normal_bg)
                holder.titleView.setTextColor(ContextCompat.getColor(activity, if (item.isPressed) R.color.black else R.color.white))

                holder.titleView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Tapping the tab that is already pressed does nothing, so topics are not
                        // reloaded and no tracking event is sent.
                        if (!item.isPressed) {
                            onCategoryClick(item.id, false)
                        }
                    }
                })
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
            // Inflate the custom layout
            val contactView = LayoutInflater.from(activity).inflate(R.layout.category_tab_view, parent, false)
            // Return a new holder instance
            return CategoryViewHolder(contactView)
        }
    }
}
