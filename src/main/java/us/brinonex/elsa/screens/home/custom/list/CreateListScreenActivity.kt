package us.brinonex.elsa.screens.home.custom.list

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import us.brinonex.elsa.R
import us.brinonex.elsa.firestore.CustomListFirestoreHelper
import us.brinonex.elsa.firestore.model.CustomList
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.home.custom.list.adapters.CreateListPagerAdapter
import us.brinonex.elsa.screens.onboarding.v2.ViewPagerCustom
import us.brinonex.elsa.utils.AlertUtils
import xf.CommunityRepository

/**
 * The list creator as a community page opens it: the "community.id" extra names the community the
 * new list is shared into.
 */
typealias CreateListNewScreenActivity = CreateListScreenActivity

class CreateListScreenActivity: ScreenBase() {

    companion object {
        private val LIST_STEP_RESULT_CODE = 395
    }

    private var viewPager: ViewPagerCustom? = null
    private var pagerAdapter: CreateListPagerAdapter? = null
    private var pageIndex = 0
    private var customList : CustomList? = null
    private var titleView: TextView? = null
    private var listName : String = ""
    private var backButton: ImageView? = null
    private var communityId: String? = null

    fun getSession(): CustomListFirestoreHelper {
        return CustomListFirestoreHelper.getFireStoreHelper()
    }

    fun getCustomList(): CustomList? {
        return customList
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_create_list_screen)

        val isFromMyList = intent?.getBooleanExtra("is.from.mylist.custom", false)
        communityId = intent?.getStringExtra("community.id")

        titleView = findViewById(R.id.create_list_title)

        viewPager = findViewById(R.id.view_pager)
        // Swiping is off so that pageIndex, changed only by nextPage and goToPage, always matches
        // the pager's page.
        viewPager?.setEnableSwipe(false)

        // The three pages are steps 0 to 2; index 2 is the last step, which the showPage and back
        // handling treat specially.
        pagerAdapter = CreateListPagerAdapter(supportFragmentManager, 3)
        viewPager?.adapter = pagerAdapter

        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float,
                                        positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // This brings back the title that showPage hides on step 2 when the user returns
                // to step 0 or 1.
                if (position == 0 || position == 1) {
                    titleView?.visibility = View.VISIBLE
                }
            }
        })

        backButton = findViewById(R.id.create_list_back_button)
        backButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The header button shares the system back logic on inner pages, but on the first
                // page it finishes directly instead of going through super.onBackPressed().
                if (pageIndex > 0) {
                    onBackPressed()
                } else {
                    finish()
                }
            }
        })
    }

    override fun getScreenName(): String {
        return "Create List Screen"
    }

    fun  showPage(animate: Boolean) {

        // The title is hidden on the last step
        if (pageIndex == 2) {
            titleView?.visibility = View.GONE
        }

        // The page has to be selected before currentFragment() is read, so that onPageShown
        // reaches the step-2 fragment and not the one being left.
        viewPager?.setCurrentItem(pageIndex, animate)

        val currentFragment: Fragment? = pagerAdapter?.currentFragment
        if (pageIndex == 2 && currentFragment is AddPhrasesFragment) {
            (currentFragment as AddPhrasesFragment).initCustomList()
        }
    }

    fun setBackButtonVisible(visible: Boolean = true) {
        backButton?.setVisibility(if (visible) View.VISIBLE else View.INVISIBLE)
    }

    fun nextPage(animate: Boolean = true) {
        pageIndex++
        showPage(animate)
    }

    fun goToPage(pageIndex: Int, animate: Boolean = true) {
        this.pageIndex = pageIndex
        showPage(animate)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == LIST_STEP_RESULT_CODE) {
            // A result with this request code makes the step fragment reload its content, if it is
            // the page being shown.
            if (pagerAdapter?.currentFragment is AddPhrasesFragment) {
                (pagerAdapter?.currentFragment as? AddPhrasesFragment)?.updateResults()
            }
        }
    }

    override fun onBackPressed() {
        if (pageIndex > 0) {
            if (pageIndex == 2) {
                // On the last step the fragment is asked first
                val currentFragment: Fragment? = pagerAdapter?.currentFragment
                // The step fragment gets the back press first; the page moves back only when
                // canGoBack() is false. If the current fragment is not a ListStepFragment, back on
                // this page does nothing.
                if (currentFragment is AddPhrasesFragment && !currentFragment.onBackPressed()) {
                    goToPage(pageIndex - 1)
                }
            } else {
                goToPage(pageIndex - 1)
            }
        } else {
            super.onBackPressed()
        }
    }

    fun updateTagAndPublic(tagId: String, isPublic: Boolean) {
        if (customList == null) {
            // Whichever setter runs first creates the list. Here the name is the last one passed
            // to setListName, or empty if none was set yet.
            customList = CustomList("", null, null, listName, "", "", tagId, 0, 0, 0, 0, isPublic, 0)
        } else {
            customList?.tagId = tagId
            customList?.isPublic = isPublic
        }
    }

    fun setListName(name: String) {
        listName = name
        if (customList == null) {
            // Tag and visibility start empty and private until updateTagAndPublic sets them.
            customList = CustomList("", null, null, name, "", "", "", 0, 0, 0, 0, false, 0)
        } else {
            customList?.name = name
        }
    }

    /**
     * The list is stored: opened from a community, it is shared there as a study set.
     */
    fun onListCreated() {
        val list = customList
        if (!communityId.isNullOrEmpty() && list != null) {
            CommunityRepository.instance().addStudySet(this, communityId ?: "", list, object : CommunityRepository.ActionCallback {
                override fun onSuccess() {
                }

                override fun onFailure() {
                    AlertUtils.showToast(getString(R.string.something_went_wrong))
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shared list entry is cleared so that a later screen does not pick up this screen's
        // draft.
        GlobalContext.bind(GlobalContext.CUSTOM_LIST, null)
    }
}
