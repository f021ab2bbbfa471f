/*
 * Shows the user's own custom lists in a RecyclerView. onCreate gives MyListAdapter an empty list,
 * then loadLists reads the lists through CustomListFirestoreHelper and passes them to setData. The
 * lists are read again when a list opened from a row returns RESULT_OK.
 */
package us.brinonex.elsa.screens.home.custom.list

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import us.brinonex.elsa.R
import us.brinonex.elsa.firestore.CustomListFirestoreHelper
import us.brinonex.elsa.firestore.model.CustomList
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.home.custom.list.adapters.MyListAdapter

/**
 * The lists the user made; a row opens the list.
 */
class MyCustomListScreenActivity : ScreenBase() {
    private var listAdapter: MyListAdapter? = null

    override fun getScreenName(): String = "My Custom List Screen"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_custom_list_screen)
        findViewById<View>(R.id.back_button)?.setOnClickListener { finish() }

        val fsHelper = CustomListFirestoreHelper.getFireStoreHelper()
        val recyclerView = findViewById<RecyclerView>(R.id.rv_my_lists)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Starts with no rows, so the screen stays empty until the first read succeeds.
        listAdapter = MyListAdapter(this, ArrayList(), fsHelper)
        recyclerView.adapter = listAdapter

        loadLists()
    }

    /**
     * A list opened from a row (request code 2) and removed there comes back with RESULT_OK; the lists are read again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 2 && resultCode == RESULT_OK) {
            loadLists()
        }
    }

    /**
     * The read can finish after the activity has closed. isActivityClosed skips the adapter update
     * in that case.
     */
    private fun loadLists() {
        CustomListFirestoreHelper.getFireStoreHelper().getUserCustomLists(object : CustomListFirestoreHelper.UserCustomListCallback {
            override fun onSuccess(list: ArrayList<CustomList>) {
                if (!isActivityClosed) {
                    listAdapter?.setData(list)
                }
            }

            // A failed read shows no message and keeps whatever rows were there.
            override fun onFailure() {
            }
        })
    }

    /**
     * Compares two snapshots of lists. Items match by listId, and contents are compared with
     * equals. Example: old [A, B] and new [B] with the same ids means A was removed and B stayed,
     * not that the first row changed.
     */
    class CustomListDiffCallback(private val oldList: List<CustomList>,
                                 private val newList: List<CustomList>) : DiffUtil.Callback() {
        override fun getOldListSize(): Int = oldList.size

        override fun getNewListSize(): Int = newList.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition].listId == newList[newItemPosition].listId
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition] == newList[newItemPosition]
        }
    }
}
