package us.brinonex.elsa.screens.home.custom.list

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import us.brinonex.elsa.R
import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.analytics.AnalyticsTracker
import us.brinonex.elsa.firestore.CustomListFirestoreHelper
import us.brinonex.elsa.firestore.model.CLTag
import us.brinonex.elsa.firestore.model.CLUser
import us.brinonex.elsa.firestore.model.CustomList
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.home.custom.list.adapters.CustomListAdapter
import us.brinonex.elsa.screens.home.custom.list.adapters.CustomTagAdapter
import us.brinonex.elsa.screens.home.custom.list.model.CLUserCustom
import us.brinonex.elsa.utils.AlertUtils

/**
 * Drives the tag row and the list row for the current tag. The host calls initViews first, then
 * updateViews, and calls onResume on each resume.
 */
class CutomListMainScreen(val activity: Activity?, private val view: View?) {
    private var tagRecyclerView: RecyclerView? = null
    private var listRecyclerView: RecyclerView? = null
    private var myListsLayout: LinearLayout? = null
    private var tagAdapter: CustomTagAdapter? = null
    private var listAdapter: CustomListAdapter? = null
    private var firestoreHelper: CustomListFirestoreHelper? = null
    /**
     * This is the initial tag. It is also passed to the tag adapter so that adapter starts with
     * the same selection.
     */
    private var selectedTagId: String? = "tag_recent"
    private var selectedCustomLists: ArrayList<CLUserCustom> = ArrayList()


    private fun setupListView() {
        listRecyclerView?.layoutManager = LinearLayoutManager(activity)
        listAdapter = CustomListAdapter(
            activity,
            selectedCustomLists,
            firestoreHelper,
            object : CustomListAdapter.CustomListAdapterCallBack {
                override fun updateFavourite(listId: String?, isFavour: Boolean, position: Int) {
                    trackAction(if (isFavour) "Favorite" else "Unfavorite")
                    firestoreHelper?.updateUserFavStatusToCustomList(
                        activity as ScreenBase,
                        listId,
                        isFavour,
                        object : CustomListFirestoreHelper.CustomListUserCallback {
                            // The no-argument success is ignored. Only the CLUser variant updates
                            // the row.
                            override fun onSuccess() {}
                            override fun onFailure() {
                                AlertUtils.showToast(activity!!.getString(R.string.something_went_wrong))
                            }

                            override fun onSuccess(clUser: CLUser?) {
                                if (clUser != null) {
                                    // The row is looked up by listId when the callback runs, since
                                    // the list may have changed since the tap.
                                    val rows = listAdapter?.selectedCustomLists
                                    val index = rows?.indexOfFirst { it?.customLists?.listId == listId } ?: -1
                                    if (index >= 0) {
                                        rows?.get(index)?.clUser = clUser
                                        listAdapter?.notifyItemChanged(index)
                                    }
                                }
                            }
                        }
                    )
                }

                override fun updateVoteCount(listId: String?, isUpVote: Boolean, position: Int) {
                    trackAction(if (isUpVote) "Upvote" else "Downvote")
                    firestoreHelper?.addVoteCount(activity as ScreenBase,
                        listId,
                        isUpVote,
                        true,
                        object : CustomListFirestoreHelper.VoteCountCallback {
                            // cl and clUser are each applied only when non-null, and the row is
                            // redrawn either way.
                            override fun onSuccess(cl: CustomList?, clUser: CLUser?) {
                                // The row is looked up by listId, since the list may have changed
                                // since the tap.
                                val index = listAdapter?.getCustomLists()
                                    ?.indexOfFirst { it.customLists?.listId == listId } ?: -1
                                if (index < 0) return
                                val customileList: CLUserCustom? =
                                    listAdapter?.getCustomLists()?.get(index)
                                if (cl != null) customileList?.customLists = cl
                                if (clUser != null) customileList?.clUser = clUser
                                listAdapter?.notifyItemChanged(index)
                            }

                            override fun onFailure() {
                                AlertUtils.showToast(activity!!.getString(R.string.something_went_wrong))
                            }

                        }
                    )
                }
            })

        listRecyclerView?.adapter = listAdapter

    }

    /**
     * This assigns a new list instead of filling the old one. An adapter built earlier keeps the
     * previous list until setupListView or setData runs.
     */
    private fun loadCustomLists() {
        selectedCustomLists =
            firestoreHelper?.getCustomListFromTag(selectedTagId) ?: java.util.ArrayList()
    }

    private fun setupTagView() {
        tagRecyclerView?.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        tagAdapter = CustomTagAdapter(firestoreHelper?.listTag,
            firestoreHelper,
            activity,
            selectedTagId,
            object : CustomTagAdapter.CustomListTagCallBack {
                // A tag tap reloads the lists and builds a fresh list adapter for the new tag.
                override fun tagClickCallBack(tag: CLTag?) {
                    selectedTagId = tag?.tagId
                    trackAction(tag?.tagName)
                    loadCustomLists()
                    setupListView()
                }
            }
        )
        tagRecyclerView?.adapter = tagAdapter
    }

    fun attachListener() {
        firestoreHelper?.addListener(
            activity,
            object : CustomListFirestoreHelper.CustomListUpdateCallback {
                // The reload uses whichever tag is selected when the update arrives.
                override fun onUpdated() {
                    loadCustomLists()
                    listAdapter?.setData(selectedCustomLists)
                }
            })
    }

    fun initViews() {
        tagRecyclerView = view?.findViewById<RecyclerView>(R.id.rv_tag)
        listRecyclerView = view?.findViewById<RecyclerView>(R.id.rv_list)
        myListsLayout = view?.findViewById<LinearLayout>(R.id.ll_my_lists)
        firestoreHelper = CustomListFirestoreHelper.getFireStoreHelper()
        view?.findViewById<View>(R.id.new_list_button)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                trackAction("New List")
                val intent: Intent = Intent(activity, CreateListScreenActivity::class.java)
                activity?.startActivity(intent)
            }
        })

        myListsLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                trackAction("My List")
                val intent: Intent = Intent(activity, MyCustomListScreenActivity::class.java)
                activity?.startActivity(intent)
            }
        })
    }

    fun onResume() {
        attachListener()
        // This only redraws rows. It does not reload from the helper.
        listAdapter?.notifyDataSetChanged()
    }

    fun updateViews() {
        attachListener()
        // loadCustomLists must run before setupListView, because the adapter captures
        // selectedCustomLists when it is built.
        setupTagView()
        loadCustomLists()
        setupListView()
    }

    /**
     * When a tracker exists, the event is recorded even for a null or empty name, just without the
     * "Button Pressed" parameter. With no tracker, nothing is sent.
     */
    private fun trackAction(btnName: String?) {
        val analyticsTracker: AnalyticsTracker? = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER)
        if (analyticsTracker != null) {
            val paramsMap: HashMap<String, String> = HashMap()
            if (!btnName.isNullOrEmpty())
                paramsMap.put("Button Pressed", btnName)
            analyticsTracker.recordEventWithParams(
                AnalyticsEvent.CUSTOM_LIST_MAIN_SCREEN_ACTION,
                paramsMap
            )
        }
    }

    /**
     * Rows match by listId, so two items whose customLists are both null count as the same row.
     */
    class CustomListDiffCallback(private val oldList: List<CLUserCustom>,
                                 private val newList: List<CLUserCustom>
    ): DiffUtil.Callback() {
        override fun getOldListSize(): Int {
          return oldList.size
        }

        override fun getNewListSize(): Int {
            return newList.size
        }
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition].customLists?.listId==newList[newItemPosition].customLists?.listId
        }

        /**
         * Only the vote counts and the favourite flag are compared. Changes to other fields are
         * not reported as content changes.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val upvoteCountSame =
                oldList[oldItemPosition].customLists?.upvoteCount == newList[newItemPosition].customLists?.upvoteCount
            val downvoteCountSame =
                oldList[oldItemPosition].customLists?.downvoteCount == newList[newItemPosition].customLists?.downvoteCount
            val isFavSame =
                oldList[oldItemPosition].clUser?.isFavorite == newList[newItemPosition].clUser?.isFavorite
            return upvoteCountSame && downvoteCountSame && isFavSame
        }

        /**
         * Returns the default payload, so changed rows are rebound in full.
         */
        override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
            return super.getChangePayload(oldItemPosition, newItemPosition)
        }
    }
}
