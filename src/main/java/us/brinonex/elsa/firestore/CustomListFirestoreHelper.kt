package us.brinonex.elsa.firestore

import android.app.Activity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FieldPath
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.WriteBatch
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.util.Locale
import kotlin.jvm.internal.Ref
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import us.brinonex.elsa.R
import us.brinonex.elsa.analytics.AnalyticsTracker
import us.brinonex.elsa.api.firebase.firestore.client.FirestoreClientConfig
import us.brinonex.elsa.firestore.model.CLPhrase
import us.brinonex.elsa.firestore.model.CLTag
import us.brinonex.elsa.firestore.model.CLUser
import us.brinonex.elsa.firestore.model.CLUserPhrase
import us.brinonex.elsa.firestore.model.CLUserPhraseResult
import us.brinonex.elsa.firestore.model.CustomList
import us.brinonex.elsa.firestore.model.FsUser
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.prefs.Preference
import us.brinonex.elsa.retrofit.CustomCallback
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.helper.SuccessFailureCallback
import us.brinonex.elsa.screens.home.custom.list.model.CLUserCustom
import us.brinonex.elsa.screens.home.custom.list.model.UserCLModel
import us.brinonex.elsa.utils.AlertUtils
import us.brinonex.elsa.utils.CustomProgressDialog
import us.brinonex.elsa.utils.ListUtils

class CustomListFirestoreHelper {

    var userId: String = ""
    var userName: String = ""

    var listTag: ArrayList<CLTag> = ArrayList()

    private var progressDialog: CustomProgressDialog? = null

    private var listsByTag: HashMap<String, LinkedHashMap<String, CLUserCustom>> = HashMap()

    init {
        // When the flag is off, userId stays empty, so every method that checks hasUserId does
        // nothing.
        if (isCustomListEnabled()) {

            val fireStoreAuthenticator = FireStoreAuthenticator()
            var fsUserId = ""
            val userInfo = GlobalContext.get<Preference>(GlobalContext.PREFS)?.userProfile
            GlobalContext.get<Preference>(GlobalContext.PREFS)?.firestoreData?.let {
                fsUserId = it.fsUserId ?: ""
            }
            userId = fsUserId
            userName = userInfo?.username ?: ""
            listTag = ArrayList()
            listTag.add(getRecentTag())

            // With no saved Firestore user id, tags are fetched only after authentication
            // succeeds; on failure the helper stays without a user id.
            if (userId.isEmpty()) {
                fireStoreAuthenticator.authenticate(object : FireStoreAuthenticator.AuthListener {
                    override fun onSuccess(userId: String?) {
                        if (!userId.isNullOrEmpty()) {
                            this@CustomListFirestoreHelper.userId = userId
                            fetchCustomListTag()
                        }
                    }

                    override fun onFailure() {
                    }

                })
            } else {
                fetchCustomListTag()
            }
        }
    }

    internal fun addListenerForUserDoc(docReference: DocumentReference?) {
        // The registration is held in a Ref so the listener can reach its own registration and
        // remove itself later.
        val documentReference = Ref.ObjectRef<ListenerRegistration?>()
        documentReference.element = docReference?.addSnapshotListener(UserDocListener(documentReference))
    }

    fun addCustomList(customList: CustomList?, callback: SuccessFailureCallback?) {
        if (!hasUserId() || customList == null) {
            return
        }

        // Everything is written in one batch, so the list document, its user link and the
        // owned-count increment are committed together or not at all.
        val firestoreBatch = FirestoreUtil.getFirestoreRef().batch()

        val customListDocRef = FirestoreUtil.getCustomListRef().document()
        val customListDocID = customListDocRef.id
        val newCustomList = FirestoreUtil.getCustomListRef().document(customListDocID)

        customList.listId = customListDocID
        customList.authorId = userId

        if (userName.isNotEmpty()) {
            customList.authorName = userName
        }

        firestoreBatch.set(newCustomList, customList)

        // The server timestamps are applied after the set, so they overwrite whatever created and
        // modified values the model carried.
        firestoreBatch.update(newCustomList, CustomList::created.name, FieldValue.serverTimestamp())
        firestoreBatch.update(newCustomList, MODIFIED, FieldValue.serverTimestamp())

        val map = HashMap<String, Any>()
        map[IS_AUTHOR] = true
        map[LIST_ID] = customListDocID
        map[ADDED] = FieldValue.serverTimestamp()

        val userDocRef = FirestoreUtil.getUsersDocRef(userId)
        val userCLModel = FirestoreUtil.getUserCLRef(userId).document(customListDocID)

        firestoreBatch.set(userCLModel, map)
        firestoreBatch.update(userDocRef, OWNED_CUSTOM_LIST_COUNT, FieldValue.increment(1))
        firestoreBatch.commit().addOnCompleteListener(SuccessFailureCompleteListener(callback))
        // Watches the user document so the change to the owned-list count can be observed.
        addListenerForUserDoc(userDocRef)
    }

    fun addListener(activity: Activity?, callback: CustomListUpdateCallback?) {
        if (activity == null) {
            return
        }

        // The listener is tied to the activity and is removed when that activity stops.
        FirestoreUtil.getCustomListRef().addSnapshotListener(activity, object : EventListener<QuerySnapshot> {
            override fun onEvent(snapShot: QuerySnapshot?, error: FirebaseFirestoreException?) {
                if (error != null) {
                    return
                }

                snapShot?.run {
                    for (change in this.documentChanges) {
                        var customList: CustomList? = null
                        try {
                            customList = change?.document?.toObject(CustomList::class.java)
                        } catch (ex: java.lang.Exception) {
                        }

                        customList?.run {
                            //Only handle list as public for now
                            if (this.isPublic) {
                                when (change.type) {
                                    DocumentChange.Type.ADDED -> {
                                        if (addToRecentTag(this)) {
                                            callback?.onUpdated()
                                        }
                                    }

                                    DocumentChange.Type.REMOVED -> {
                                        // A removed list is dropped from both its own tag and the
                                        // recent cache; the callback fires if either one held it.
                                        val removedFromTag = removeCachedEntry(this.listId, this.tagId)
                                        val removedFromRecent = removeCachedEntry(this.listId, TAG_RECENT)

                                        if (removedFromTag || removedFromRecent) {
                                            callback?.onUpdated()
                                        }
                                    }

                                    else -> {
                                        //nothing else for now
                                    }
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    fun addPhrasesToCustomList(
        activity: ScreenBase?,
        listId: String?,
        phrases: List<CLPhrase>,
        showProgress: Boolean,
        callback: SuccessFailureCallback?
    ) {
        if (hasUserId() && !listId.isNullOrEmpty()) {
            if (showProgress) {
                showProgressDialog(activity)
            }

            val customListDocumentRef = listId?.let { FirestoreUtil.getCustomListRef().document(it) }

            customListDocumentRef?.get()?.run {
                this.addOnCompleteListener(object : OnCompleteListener<DocumentSnapshot> {

                    override fun onComplete(task: Task<DocumentSnapshot>) {
                        if (task.isSuccessful && task.result.exists()) {

                            // If the screen has closed, the batch is skipped entirely, so no
                            // phrases are written.
                            if (activity != null && activity.isActivityClosed) {
                                return
                            }

                            val docRef = task.result.reference

                            val batch = FirestoreUtil.getFirestoreRef().batch()

                            for (singlePhrase in phrases) {
                                // Each phrase gets a new auto id, and that id is written back into
                                // the caller's phrase object before it is stored.
                                val clPhraseNewCollection = FirestoreUtil.getCLPhraseRef(listId).document()
                                val clPhraseRef = clPhraseNewCollection.id
                                singlePhrase.phraseId = clPhraseRef

                                val clPhraseCollection =
                                    FirestoreUtil.getCLPhraseRef(listId).document(clPhraseRef)

                                batch.set(clPhraseCollection, singlePhrase)
                                batch.update(
                                    clPhraseCollection,
                                    CustomList::created.name,
                                    FieldValue.serverTimestamp()
                                )
                            }

                            batch.commit().addOnCompleteListener(object : OnCompleteListener<Void> {
                                override fun onComplete(subTask: Task<Void>) {
                                    if (activity != null && activity.isActivityClosed) {
                                        return
                                    }
                                    cancelProgressDialog()

                                    if (subTask.isSuccessful) {
                                        // The phrase count and modified time are updated only
                                        // after the phrase batch succeeds, as two separate writes
                                        // outside the batch.
                                        docRef.update(
                                            MODIFIED,
                                            FieldValue.serverTimestamp()
                                        )
                                        docRef.update(PHRASE_COUNT, FieldValue.increment(phrases.size.toLong()))

                                        callback?.onSuccess()
                                    } else {
                                        callback?.onFailure()
                                    }
                                }
                            })
                        } else {
                            if (activity != null && activity.isActivityClosed) {
                                return
                            }
                            cancelProgressDialog()
                            callback?.onFailure()
                        }
                    }
                })
            }
        }
    }

    fun addResultsToPhrases(
        listId: String?,
        phraseId: String?,
        phraseText: String?,
        score: Int,
        results: List<CLUserPhraseResult>
    ) {
        if (hasUserId() && !listId.isNullOrEmpty() && !phraseId.isNullOrEmpty() && !phraseText.isNullOrEmpty()) {

            FirestoreUtil.getCLUserDocReferrence(listId, userId).get()
                .addOnCompleteListener(object : OnCompleteListener<DocumentSnapshot> {
                    override fun onComplete(task: Task<DocumentSnapshot>) {
                        if (task.isSuccessful) {
                            val fsBatch = FirestoreUtil.getFirestoreRef().batch()

                            // If the user has no document under this list yet, it is created in
                            // the same batch before the phrase document is written under it.
                            val clUserPhraseDocRef = if (task.result.exists()) {
                                FirestoreUtil.getCLUserPhraseCollectionReference(listId, userId).document(phraseId)
                            } else {
                                val clUserDocRef = FirestoreUtil.getCLUserCollectionReferrence(listId).document(userId)

                                fsBatch.set(
                                    clUserDocRef,
                                    hashMapOf(USER_ID to userId, USER_NAME to userName)
                                )

                                clUserDocRef.collection("phrases").document(phraseId)
                            }

                            fsBatch.set(clUserPhraseDocRef, CLUserPhrase(phraseId, phraseText, score))

                            val resultCollectionRef = clUserPhraseDocRef.collection("results")

                            // Old results are read first so their deletion and the new results go
                            // out in the same batch; if the read fails, the new results are still
                            // added and the old ones stay.
                            resultCollectionRef.get().addOnCompleteListener(object : OnCompleteListener<QuerySnapshot> {
                                override fun onComplete(task2: Task<QuerySnapshot>) {
                                    if (task2.isSuccessful) {
                                        if (!task2?.result?.isEmpty!!) {
                                            for (document in task2?.result!!) {
                                                fsBatch.delete(document.reference)
                                            }
                                        }
                                    }

                                    for (result in results) {
                                        fsBatch.set(resultCollectionRef.document(), result)
                                    }

                                    // The commit result is never checked, so a failed write is
                                    // silent.
                                    fsBatch.commit()
                                }
                            })
                        }
                    }
                })
        }
    }

    fun addVoteCount(activity: ScreenBase?, listId: String?, isUpVote: Boolean, showProgress: Boolean, callback: VoteCountCallback?) {
        if (!hasUserId() || listId.isNullOrEmpty()) {
            return
        }

        if (showProgress) {
            showProgressDialog(activity)
        }

        val customListDocReference = FirestoreUtil.getCLDocRef(listId)

        customListDocReference.get()
            .addOnCompleteListener(
                AddVoteCountListener(
                    this, activity, listId, isUpVote, callback, showProgress
                )
            )
    }

    fun cancelProgressDialog() {
        progressDialog?.run {
            if (this.isShowing) {
                this.dismiss()
            }
        }
    }

    fun checkListAndRemove(activity: ScreenBase?, listId: String?, userId: String?, callback: SuccessFailureCallback?) {
        if (!hasUserId() || listId.isNullOrEmpty()) {
            return
        }

        if (isAuthor(userId)) {
            removeCustomList(activity, listId, callback)
        } else {
            updateUserFavStatusToCustomList(activity, listId, false, callback)
        }
    }

    fun createEncodedTagIdFromTagName(tagName: String): String? {
        // lowercase and percent-encode characters that are unsafe in a document id
        return tagName.
                lowercase(Locale.ROOT).
                replace(" ", "%20").
                replace("/", "%2f").
                replace("\\", "%5c").
                replace("\"", "%22")
    }

    fun deleteViaCloudFunction(listId: String, count: Int) {
        val listCall = FirestoreClientConfig.getFirestoreClientInterface()
            .deleteList(listId)

        listCall.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // Counts 0, 1 and 2 retry, so a call that starts at 0 makes at most four attempts;
                // a response ends these retries, and an error status is passed to DeleteCallback.
                if (count <= 2) {
                    deleteViaCloudFunction(listId, count + 1)
                }
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                DeleteCallback(this@CustomListFirestoreHelper, count, listId).response(call, response)
            }
        })
    }

    fun fetchCustomListTag() {
        if (!hasUserId()) {
            return
        }
        // Tags are read in ascending order and appended after the built-in recent tag, which is
        // always first.
        val fsTagCollectionRef = FirestoreUtil.getCustomListTagsref().orderBy("order", Query.Direction.ASCENDING)

        fsTagCollectionRef.get().addOnSuccessListener(object : OnSuccessListener<QuerySnapshot> {
            override fun onSuccess(querySnapshot: QuerySnapshot) {
                for (document in querySnapshot) {
                    var tag: CLTag? = null

                    try {
                        tag = document.toObject(CLTag::class.java)
                    } catch (ex: Exception) {
                    }

                    tag?.run {
                        listTag.add(this)
                    }
                }

                fetchCustomListsBasedOnTag()
            }
        }).addOnFailureListener(IgnoreFailureListener.instance)
    }

    fun fetchCustomListsBasedOnTag() {
        // A size of 1 means only the local recent tag is present, so there is nothing server-side
        // to fetch.
        if (!hasUserId() || listTag.isEmpty() || listTag.size == 1) {//== 1 only have tag recent
            return
        }

        for (tag in listTag) {
            if (tag?.tagId != null) {
                fetchListWithTag(tag)
            }
        }
    }

    fun fetchListWithTag(tagN: CLTag) {
        val tagId = tagN.tagId

        if (tagId.isNullOrEmpty()) {
            return
        }

        // The recent tag takes the newest public lists by modified time; every other tag takes its
        // top public lists by up-vote count.
        if (tagId == TAG_RECENT) {
            val customListQueryRef = FirestoreUtil.getCustomListRef().whereEqualTo(IS_PUBLIC, true)
                .orderBy(MODIFIED, Query.Direction.DESCENDING).limit(RECENT_TAG_LIMIT)

            customListQueryRef.get().addOnSuccessListener(object : OnSuccessListener<QuerySnapshot?> {

                override fun onSuccess(querySnapshot: QuerySnapshot?) {

                    val retList = LinkedHashMap<String, CLUserCustom>()

                    val documentReferenceList = HashMap<DocumentReference, String>()

                    for (document in querySnapshot!!) {
                        var customList: CustomList? = null

                        try {
                            customList = document.toObject(CustomList::class.java)
                        } catch (ex: Exception) {
                        }

                        customList?.run {
                            val clUserCustom = CLUserCustom(
                                customLists = this,
                                clUser = null,
                                clTag = getTagFromTagId(this.tagId)
                            )

                            // Lists are keyed by list id; the map is stored as the tag's cache
                            // once the documents are parsed, while the per-user status fills in
                            // afterwards.
                            retList[this.listId] = clUserCustom
                            val documentReference = document.reference
                            documentReferenceList[documentReference] = this.listId

                        }
                    }
                    fetchUserStatusForLists(retList, documentReferenceList)

                    listsByTag[tagId] = retList
                }
            })


        } else {
            //Get the list of top 10 up voted list
            val customListQuery =
                FirestoreUtil.getCustomListRef().whereEqualTo(TAG_ID, tagId)
                    .whereEqualTo(IS_PUBLIC, true)
                    .orderBy(UP_VOTE_COUNT, Query.Direction.DESCENDING).limit(OTHER_TAG_LIMIT)

            customListQuery.get().addOnSuccessListener(object : OnSuccessListener<QuerySnapshot?> {

                override fun onSuccess(querySnapshot: QuerySnapshot?) {

                    val retList = LinkedHashMap<String, CLUserCustom>()

                    val documentReferenceList = HashMap<DocumentReference, String>()

                    for (document in querySnapshot!!) {
                        var customList: CustomList? = null

                        try {
                            customList = document.toObject(CustomList::class.java)
                        } catch (ex: Exception) {
                        }

                        customList?.run {
                            val clUserCustom = CLUserCustom(
                                customLists = this,
                                clUser = null,
                                clTag = tagN
                            )

                            retList[this.listId] = clUserCustom
                            val documentReference = document.reference
                            documentReferenceList[documentReference] = this.listId

                        }
                    }

                    fetchUserStatusForLists(retList, documentReferenceList)

                    listsByTag[tagId] = retList
                }
            })
        }
    }

    fun fetchResultOfUserPhrase(
        pointer: Int,
        snapshots: List<DocumentSnapshot>,
        phraseResults: MutableList<UserCLModel>,
        callback: PhraseResultsCallback?
    ) {
        // Walks the snapshots one at a time, recursing from each results callback, and reports
        // success once the pointer reaches the end.
        if (pointer < snapshots.size) {
            var currentPointer = pointer

            val results = ArrayList<CLUserPhraseResult>()
            val clSnapShot = snapshots.get(currentPointer)
            var userCLPhrase: CLUserPhrase? = null

            try {
                userCLPhrase = clSnapShot.toObject(CLUserPhrase::class.java)
            } catch (ex: Exception) {
            }

            // If a snapshot cannot be parsed, the recursion stops here and the callback is never
            // called.
            userCLPhrase?.run {
                val resultRef = clSnapShot.reference.collection("results")

                resultRef.get()
                    .addOnCompleteListener(object : OnCompleteListener<QuerySnapshot> {

                        override fun onComplete(task2: Task<QuerySnapshot>) {
                            if (task2.isSuccessful) {
                                if (!task2.result.isEmpty) {
                                    for (resultSnapShot in task2.result.documents) {
                                        var customResult: CLUserPhraseResult? = null

                                        try {
                                            customResult = resultSnapShot.toObject(CLUserPhraseResult::class.java)
                                        } catch (ex: Exception) {
                                        }

                                        customResult?.run {
                                            results.add(customResult)
                                        }
                                    }
                                }
                            }

                            val customCLModel = UserCLModel(
                                clPhrase = null,
                                clUserPhrase = userCLPhrase,
                                phraseResults = results
                            )

                            phraseResults.add(customCLModel)

                            // Advances only after this phrase's results are added, so
                            // phraseResults keeps the same order as snapshots.
                            currentPointer++

                            fetchResultOfUserPhrase(currentPointer, snapshots, phraseResults, callback)
                        }
                    })
            }
        } else {
            callback?.onSuccess(phraseResults)
        }
    }

    /**
     * Finds the first entry whose user phrase id matches; returns null for an empty id, an empty
     * list or no match.
     */
    fun fromPhraseID(phraseId: String?, phraseResults: List<UserCLModel>): UserCLModel? {
        if (phraseId.isNullOrEmpty() || phraseResults.isEmpty()) {
            return null
        }

        for (clModel in phraseResults) {
            if (clModel?.clUserPhrase?.phraseId == phraseId) {
                return clModel
            }
        }

        return null
    }

    fun getCLUserDocReference(
        activity: ScreenBase?,
        listId: String?,
        showProgress: Boolean,
        callback: CLUSerCallback?
    ) {
        if (!hasUserId() || listId.isNullOrEmpty()) {
            return
        }

        if (showProgress) {
            showProgressDialog(activity)// show progress before api call
        }

        val clUserDocReferrence =
            FirestoreUtil.getCLUserDocReferrence(listId, userId)

        clUserDocReferrence.get().addOnCompleteListener(object : OnCompleteListener<DocumentSnapshot> {
            override fun onComplete(task: Task<DocumentSnapshot>) {
                if (showProgress) {
                    cancelProgressDialog()
                }

                if (task.isSuccessful && task.result.exists()) {
                    var customUser: CLUser? = null

                    try {
                        customUser = task.result.toObject(CLUser::class.java)
                    } catch (ex: Exception) {
                    }

                    callback?.onSuccess(customUser)
                } else {
                    callback?.onFailure()
                }
            }
        })
    }

    fun getCustomListFromListIds(listIds: List<String>?, callback: UserCustomListCallback?) {
        if (!hasUserId() || listIds.isNullOrEmpty()) {
            return
        }

        // Matches lists by document id; Firestore caps the number of values a whereIn filter
        // accepts, so a large id list can fail the query.
        val customListQueryRef = FirestoreUtil.getCustomListRef().whereIn(FieldPath.documentId(), listIds)

        customListQueryRef.get()
            .addOnSuccessListener(UserCustomListsSuccessListener(callback))
            .addOnFailureListener(UserCustomListFailureListener(callback))
    }

    //Get the list of the list base on the tag
    fun getCustomListFromTag(tagId: String?): ArrayList<CLUserCustom> {
        if (tagId.isNullOrEmpty()) {
            return ArrayList()
        }
        // Returns a copy, so a caller can change the returned list without touching the cache.
        if (listsByTag.containsKey(tagId)) {
            return ArrayList(listsByTag[tagId]?.values?.toList() ?: emptyList<CLUserCustom>())
        }
        return ArrayList()
    }

    fun getCustomUserLists(callback: UserListIdCallback?) {
        if (!hasUserId()) {
            return
        }

        //Try getting 100 limit
        FirestoreUtil.getUserCLRef(userId).orderBy(
            CustomListFirestoreHelper.ADDED, Query.Direction.DESCENDING
        ).limit(100).get()
            .addOnSuccessListener(UserListIdSuccessListener(callback))
            .addOnFailureListener(UserListIdFailureListener(callback))
    }

    /**
     * The lists the user made ("My lists"): their ids, then the lists; no ids answer an empty list.
     */
    fun getUserCustomLists(callback: UserCustomListCallback) {
        getCustomUserLists(object : UserListIdCallback {
            override fun onSuccess(list: ArrayList<String>) {
                // getCustomListFromListIds answers nothing for no ids.
                if (list.isEmpty()) {
                    callback.onSuccess(ArrayList())
                    return
                }
                getCustomListFromListIds(list, callback)
            }

            override fun onFailure() {
                callback.onFailure()
            }
        })
    }

    fun getPhraseFromList(activity: ScreenBase?, listId: String?, callback: PhraseCallback?, showProgress: Boolean = false) {
        if (!hasUserId()) {
            return
        }

        if (listId != null) {

            if (showProgress) {
                showProgressDialog(activity)
            }

            val customListRef = FirestoreUtil.getCustomListRef().document(listId)

            val phraseCollectionRef = customListRef.collection("phrases")

            val phraseCollectionQuery = phraseCollectionRef.orderBy(CustomList::created.name, Query.Direction.ASCENDING)

            phraseCollectionQuery.get().addOnCompleteListener(object : OnCompleteListener<QuerySnapshot?> {
                override fun onComplete(task: Task<QuerySnapshot?>) {

                    if(activity!=null && activity.isActivityClosed){
                        return
                    }

                    cancelProgressDialog()

                    if (task.isSuccessful) {
                        val listPhrase = ArrayList<CLPhrase>()

                        for (document in task.result!!) {
                            var phrase: CLPhrase? = null

                            try {
                                phrase = document.toObject(CLPhrase::class.java)
                            } catch (ex: Exception) {
                            }

                            phrase?.run { listPhrase.add(this) }
                        }

                        callback?.onSuccess(listPhrase)
                    } else {
                        // The dialog is already dismissed above; this second call finds it gone
                        // and does nothing.
                        cancelProgressDialog()
                        callback?.onFailure()
                    }
                }
            })
        }
    }

    fun getPhraseWithUserResults(
        activity: ScreenBase,
        listId: String?,
        showProgress: Boolean,
        callback: PhraseResultsCallback?
    ) {
        if (!hasUserId() || listId.isNullOrEmpty()) {
            return
        }

        if (showProgress) {
            showProgressDialog(activity)
        }

        val phraseCollectionQuery = FirestoreUtil.getCLPhraseRef(listId)
            .orderBy(CustomList::created.name, Query.Direction.ASCENDING)

        phraseCollectionQuery.get().addOnCompleteListener(
            GetPhraseWithUserResultsListener(
                this, activity, callback, listId
            )
        )
    }

    fun getRecentTag(): CLTag {
        return CLTag(
            tagId = TAG_RECENT,
            order = 0,
            tagName = "Recent",
            icon = "",
            tagIconUrl = "",
            tagColor = null
        )
    }

    fun getResourceStringTagName(activity: Activity?, tagId: String): String {
        if (tagId == TAG_RECENT) {
            val tagName = activity?.resources?.getString(R.string.tag_recent)

            return tagName ?: ""
        } else if (tagId == TAG_ID_CULTURE) {
            val tagName = activity?.resources?.getString(R.string.tag_culture)

            return tagName ?: ""
        } else if (tagId == TAG_ID_ENTERTAINMENT) {
            val tagName = activity?.resources?.getString(R.string.tag_entertainment)

            return tagName ?: ""
        } else if (tagId == TAG_ID_FOOD) {
            val tagName = activity?.resources?.getString(R.string.tag_food)

            return tagName ?: ""
        } else if (tagId == TAG_ID_OTHER) {
            val tagName = activity?.resources?.getString(R.string.tag_other)

            return tagName ?: ""
        } else if (tagId == TAG_ID_TRAVEL) {
            val tagName = activity?.resources?.getString(R.string.tag_travel)

            return tagName ?: ""
        } else if (tagId == TAG_ID_BUSINESS) {
            val tagName = activity?.resources?.getString(R.string.tag_business)

            return tagName ?: ""
        } else if (tagId == TAG_ID_EXAMS) {
            val tagName = activity?.resources?.getString(R.string.tag_exams)

            return tagName ?: ""
        } else {
            return ""
        }
    }

    fun getTagFromTagId(tagId: String): CLTag? {
        for (tag in listTag) {
            if (tag.tagId == tagId) {
                return tag
            }
        }

        return null
    }

    fun getTagIconUrl(tagId: String?): String? {
        for (tag in listTag) {
            if (tag.tagId == tagId) {
                return tag.tagIconUrl
            }
        }

        return null
    }

    fun getTagName(tagId: String?): String? {
        for (tag in listTag) {
            if (tag.tagId == tagId) {
                return tag.tagName
            }
        }

        return null
    }

    fun getTags(): ArrayList<CLTag>? {
        return listTag
    }

    fun isAuthor(authorId: String?): Boolean {
        return userId == authorId
    }

    // Removes the list from the user's lists and decrements the owned or favorite count
    fun removeCustomList(activity: ScreenBase?, listId: String?, callback: SuccessFailureCallback?) {
        if (!hasUserId() || listId.isNullOrEmpty()) {
            return
        }

        if (callback != null) {
            showProgressDialog(activity)
        }

        val deleteListRef = FirestoreUtil.getUserCLRef(userId).document(listId)
        deleteListRef.get().addOnCompleteListener(object : OnCompleteListener<DocumentSnapshot> {
            override fun onComplete(task: Task<DocumentSnapshot>) {

                val fsBatch = FirestoreUtil.getFirestoreRef().batch()

                var userRef: DocumentReference? = null

                if (task.isSuccessful) {
                    if (task.result.exists()) {
                        val ref: DocumentReference = task.result.reference
                        userRef = FirestoreUtil.getUsersDocRef(userId)

                        // The flags are compared with true, so a missing or non-boolean value
                        // leaves the counts unchanged.
                        val auth =
                            task.result?.data?.get(CustomListFirestoreHelper.IS_AUTHOR) ?: false

                        val fav =
                            task.result?.data?.get(CustomListFirestoreHelper.IS_FAVORITE) ?: false

                        if (auth == true)
                            fsBatch.update(userRef, OWNED_CUSTOM_LIST_COUNT, FieldValue.increment(-1));

                        if (fav == true)
                            fsBatch.update(userRef, FAV_CUSTOM_LIST_COUNT, FieldValue.increment(-1));

                        fsBatch.delete(ref)
                    }
                }

                // The batch is committed even when the user link was not found, and onSuccess is
                // called whether or not the commit succeeds.
                fsBatch.commit().addOnCompleteListener(object : OnCompleteListener<Void?> {
                    override fun onComplete(task: Task<Void?>) {
                        if(activity!=null && activity.isActivityClosed){
                            return
                        }

                        cancelProgressDialog()
                        callback?.onSuccess()
                    }
                })

                userRef?.let {
                    addListenerForUserDoc(it)
                }
            }
        })

        // The server-side delete starts right away, without waiting for the user link to be
        // removed.
        deleteViaCloudFunction(listId, 0)
    }

    fun removePhraseFromCustomList(
        activity: ScreenBase?,
        listId: String?,
        phraseId: String?,
        showProgress: Boolean,
        callback: SuccessFailureCallback?
    ) {
        if (!hasUserId() || listId.isNullOrEmpty() || phraseId.isNullOrEmpty()) {
            return
        }

        if (showProgress) {
            showProgressDialog(activity)
        }

        val customListDocumentRef = listId?.let { FirestoreUtil.getCustomListRef().document(it) }

        customListDocumentRef?.get()?.run {
            this.addOnCompleteListener(object : OnCompleteListener<DocumentSnapshot> {

                override fun onComplete(task: Task<DocumentSnapshot>) {
                    if (task.isSuccessful && task.result.exists()) {
                        val docRef = task.result.reference
                        // A missing phrase_count is read as 0; the null check below it never
                        // fires.
                        var phraseCount: Long = task.result?.data?.get(PHRASE_COUNT) as Long? ?: 0

                        if (phraseCount == null) {
                            phraseCount = 0
                        }

                        FirestoreUtil.getCLPhraseRef(listId).document(phraseId).delete()
                            .addOnCompleteListener(object : OnCompleteListener<Void> {
                                override fun onComplete(subTask: Task<Void>) {
                                    if (activity != null && activity.isActivityClosed) {
                                        return
                                    }

                                    cancelProgressDialog()

                                    if (subTask.isSuccessful) {
                                        val fsStore = FirestoreUtil.getFirestoreRef().batch()

                                        // The count is lowered only when the value read earlier
                                        // was at least 1, which keeps it from going negative; the
                                        // modified time is updated only in that case as well.
                                        if (phraseCount >= 1) {
                                            fsStore.update(docRef, PHRASE_COUNT, FieldValue.increment(-1))
                                            fsStore.update(docRef, MODIFIED, FieldValue.serverTimestamp())
                                        }

                                        // The commit is not awaited, so onSuccess fires before the
                                        // count is updated.
                                        fsStore.commit()

                                        callback?.onSuccess()
                                    } else {
                                        callback?.onFailure()
                                    }
                                }
                            })
                    } else {
                        cancelProgressDialog()
                        callback?.onFailure()
                    }
                }
            })
        }
    }

    fun showProgressDialog(activity: ScreenBase?) {
        // Only one dialog is kept; a new one replaces the one that is showing.
        cancelProgressDialog()
        if (activity != null) {
            progressDialog = AlertUtils.getCustomProgressDialog(activity, activity.getString(R.string.loading))
            progressDialog?.show()
        }
    }

    fun updateFlagStatusToCustomList(
        activity: ScreenBase?,
        listId: String?,
        flagStatus: Boolean,
        callback: CustomListFirestoreHelper.CustomListUserCallback?
    ) {
        if (!hasUserId() || listId.isNullOrEmpty()) {
            return
        }

        if (callback != null) {
            showProgressDialog(activity)
        }

        val customListDocReference = FirestoreUtil.getCLDocRef(listId)

        customListDocReference.get()
            .addOnCompleteListener(
                UpdateFlagStatusToCustomListListener(this, activity, flagStatus, listId, callback)
            )
    }

    fun updateUserFavStatusToCustomList(
        activity: ScreenBase?,
        listId: String?,
        favStatus: Boolean,
        callback: SuccessFailureCallback?
    ) {
        if (!hasUserId() || listId.isNullOrEmpty()) {
            return
        }

        if (callback != null) {
            showProgressDialog(activity)
        }

        val customListDocReference = FirestoreUtil.getCLDocRef(listId)

        customListDocReference.get().addOnCompleteListener(
            UpdateUserFavStatusListener(
                this,
                activity,
                favStatus,
                listId,
                callback
            )
        )
    }

    /**
     * Updates the cached entry in place; null arguments leave their fields as they were, and it
     * returns false when the tag or the key is not cached.
     */
    fun updateCachedEntry(key: String?, tagId: String?, triggerList: CustomList?, clUser: CLUser?): Boolean {
        if (key.isNullOrEmpty() || tagId.isNullOrEmpty() || !listsByTag.containsKey(tagId)) {
            return false
        }

        if (listsByTag[tagId]?.containsKey(key) == true) {
            val entry = listsByTag[tagId]?.get(key)

            if (clUser != null) {
                entry?.clUser = clUser
            }

            if (triggerList != null) {
                entry?.customLists = triggerList
            }

            return true
        }

        return false
    }

    private fun addToRecentTag(customList: CustomList?): Boolean {
        //Handle list added in real time
        var listId = customList?.listId ?: ""

        if (listId.isEmpty()) {
            return false
        }
        if (listsByTag.containsKey(TAG_RECENT)) {
            // The list is already cached, so nothing is inserted, but it still reports an update.
            if (listsByTag[TAG_RECENT]?.containsKey(listId) == true) {
                return true
            }
            //Get the first cached entry of the recent tag
            val last30th =
                listsByTag[TAG_RECENT]?.values?.toList()

            var customListL30th: CLUserCustom? = null
            if (last30th != null && !ListUtils.isNullOrEmpty(last30th)) {
                customListL30th = last30th.get(0)
            }


            //check if the list was created after that entry
            if (isCreatedAfter(customListL30th?.customLists, customList)
                && (isAuthor(customList?.authorId) || (customList?.phraseCount ?: 0) > 0)
            ) {
                // The new entry goes first and the old entries are copied after it, keeping
                // newest-first order; the map is not trimmed, so it can grow beyond
                // RECENT_TAG_LIMIT.
                val retList = LinkedHashMap<String, CLUserCustom>()

                val clUserCustom = CLUserCustom(
                    customLists = customList,
                    clUser = null,
                    clTag = getTagFromTagId(customList?.tagId ?: "")
                )

                retList[listId] = clUserCustom

                listsByTag[TAG_RECENT]?.entries?.run {
                    for (item in this) {
                        retList.put(item.key, item.value)
                    }
                }

                listsByTag[TAG_RECENT] = retList
            }
        }

        // Returns true even when the list was not inserted, including when the recent tag has not
        // been fetched yet, so the update callback also fires in those cases.
        return true
    }

    private fun fetchUserStatusForLists(
        retList: HashMap<String, CLUserCustom>,
        documentReferenceList: HashMap<DocumentReference, String>?
    ) {
        if (!hasUserId() || documentReferenceList.isNullOrEmpty()) {
            return
        }

        val documentReferences = documentReferenceList.keys

        // Reads the current user's document under each list's users collection; each result is
        // applied to retList through its document reference.
        for (docRef in documentReferences.toList()) {
            val customUserRef = docRef.collection("users")

            customUserRef.document(userId).get()
                .addOnCompleteListener(CustomUserUpdateListener(retList, documentReferenceList, docRef))
        }
    }

    /**
     * Compares the created timestamps of the two lists; if either is null it returns false, which
     * keeps the new list out of the cache.
     */
    private fun isCreatedAfter(clModel: CustomList?, newModel: CustomList?): Boolean {
        val creationTime = clModel?.created
        val retentionTime = newModel?.created

        if (creationTime == null || retentionTime == null) {
            return false
        }

        return retentionTime.after(creationTime)
    }

    private fun removeCachedEntry(key: String?, tagId: String?): Boolean {
        if (key.isNullOrEmpty() || tagId.isNullOrEmpty() || !listsByTag.containsKey(tagId)) {
            return false
        }

        listsByTag[tagId]?.run {
            if (containsKey(key)) {
                this.remove(key)
                return true
            }
        }

        return false
    }

    private fun hasUserId(): Boolean {
        return userId.length > 0
    }

    //Interface declaration
    interface PhraseCallback {
        fun onSuccess(listPhrase: List<CLPhrase>?)

        fun onFailure()
    }

    interface PhraseResultsCallback {
        fun onSuccess(phraseResults: MutableList<UserCLModel>)

        fun onFailure()
    }

    interface UserCustomListCallback {
        fun onSuccess(list: ArrayList<CustomList>)

        fun onFailure()
    }

    interface UserListIdCallback {
        fun onSuccess(list: ArrayList<String>)

        fun onFailure()
    }

    interface CLUSerCallback {
        fun onSuccess(clUser: CLUser?)

        fun onFailure()
    }

    interface VoteCountCallback {
        fun onSuccess(cl: CustomList?, clUser: CLUser?)

        fun onFailure()
    }

    interface CustomListUserCallback : SuccessFailureCallback {
        fun onSuccess(clUser: CLUser?)
    }

    interface CustomListUpdateCallback {
        fun onUpdated()
    }

    companion object {

        const val FAV_USERS_COUNT = "favorite_users_count"
        const val FAV_CUSTOM_LIST_COUNT = "favorite_custom_list_count"
        const val FLAGGED_USERS_COUNT = "flagged_users_count"
        const val OWNED_CUSTOM_LIST_COUNT = "owned_custom_list_count"

        const val IS_AUTHOR = "is_author"
        const val USER_ID = "user_id"
        const val USER_NAME = "user_name"
        const val MODIFIED = "modified"
        const val CREATED = "created"
        const val IS_PUBLIC = "is_public"
        const val IS_FAVORITE = "is_favorite"
        const val IS_FLAGGED = "is_flagged"
        const val LIST_ID = "list_id"
        const val PHRASE_COUNT = "phrase_count"
        const val UP_VOTE_COUNT = "up_vote_count"
        const val DOWN_VOTE_COUNT = "down_vote_count"
        const val ORDER = "order"
        const val TAG_ID = "tag_id"

        const val TAG_ID_ENTERTAINMENT = "entertainment"
        const val TAG_ID_CULTURE = "culture"
        const val TAG_ID_FOOD = "food"
        const val TAG_ID_OTHER = "other"
        const val TAG_ID_TRAVEL = "travel"
        const val TAG_ID_BUSINESS = "business"
        const val TAG_ID_EXAMS = "exams"

        const val ADDED = "added"

        const val TAG_RECENT = "tag_recent"
        const val RECENT = "Recent"
        const val RECENT_TAG_LIMIT: Long = 30 // Caching a maximum count of 30 entry on the recent tab
        const val OTHER_TAG_LIMIT: Long = 10 //Caching maximum of 10 top voted lists per tag

        const val MAX_FLAG_LIMIT: Int = 10

        const val UP_VOTE = "up_vote"
        const val DOWN_VOTE = "down_vote"

        fun getFireStoreHelper(): CustomListFirestoreHelper {
            // A single shared instance is created lazily and kept in GlobalContext; this is not
            // synchronized.
            var customFsHelper = GlobalContext.get<CustomListFirestoreHelper>(GlobalContext.FIRESTORE_HELPER)

            if (customFsHelper == null) {
                customFsHelper = CustomListFirestoreHelper()
                GlobalContext.bind(GlobalContext.FIRESTORE_HELPER, customFsHelper)
            }

            return customFsHelper
        }

        fun isCustomListEnabled(): Boolean {
            return GlobalContext.get<FirebaseRemoteConfig>(GlobalContext.FIREBASE_REMOTE_CONFIG)?.getBoolean(
                "flag_custom_list"
            ) ?: false
        }
    }

    /**
     * Reports only success or failure; the task's exception is not passed on.
     */
    class SuccessFailureCompleteListener(private val callback: SuccessFailureCallback?) : OnCompleteListener<Void> {
        override fun onComplete(task: Task<Void>) {
            if (task.isSuccessful) {
                callback?.onSuccess()
            } else {
                callback?.onFailure()
            }
        }
    }

    class IgnoreFailureListener : OnFailureListener {
        override fun onFailure(e: Exception) {
        }

        companion object {
            val instance = IgnoreFailureListener()
        }
    }

    class UserDocListener(private val registration: Ref.ObjectRef<ListenerRegistration?>) : EventListener<DocumentSnapshot> {
        override fun onEvent(snapshot: DocumentSnapshot?, error: FirebaseFirestoreException?) {
            // Removing on the first event turns this into a single read; the holder may still be
            // empty if the event fires before registration is assigned.
            registration.element?.remove()

            if (error != null) {
                return
            }

            // A snapshot that cannot be mapped to FsUser is ignored instead of throwing inside the
            // listener.
            val user = try { snapshot?.toObject(FsUser::class.java) } catch (ex: Exception) { null }

            user?.let {
                val tracker: AnalyticsTracker? = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER)
                tracker?.updateUserProperties(HashMap<String, Any>().apply {
                    this["Custom Lists Saved"] = it.favoriteCustomListCount ?: 0
                    this["Custom Lists Created"] = it.ownedCustomListCount ?: 0
                })
            }
        }
    }

    /**
     * Starts a vote: reads the list document, then the user's vote entry, and hands both to
     * VoteBatchListener. Nothing proceeds once the screen is closed.
     */
    class AddVoteCountListener(val helper: CustomListFirestoreHelper,
                               val base: ScreenBase?,
                               val listId: String,
                               val isUpvote: Boolean,
                               val callback: VoteCountCallback?,
                               private val dismissProgress: Boolean) : OnCompleteListener<DocumentSnapshot> {
        override fun onComplete(task: Task<DocumentSnapshot>) {
            if (base?.isActivityClosed == true) {
                return
            }

            // A missing list document counts as failure, so no vote entry is written for a list
            // that does not exist.
            if (!task.isSuccessful || !task.result.exists()) {
                if (dismissProgress) {
                    helper.cancelProgressDialog()
                }

                callback?.onFailure()
                return
            }

            val batch = FirestoreUtil.getFirestoreRef().batch()
            val reference = task.result.reference
            val list = try { task.result.toObject(CustomList::class.java) } catch (e: Exception) { null }
            // An unreadable list yields empty ids and zero counts; with zero counts the decrement
            // branches below never run.
            val tagId = list?.tagId ?: ""
            val authorId = list?.authorId ?: ""
            val upCount = list?.upvoteCount ?: 0
            val downCount = list?.downvoteCount ?: 0

            FirestoreUtil.getCLUserDocReferrence(listId, helper.userId).get().addOnCompleteListener(VoteBatchListener(this, batch, authorId, reference, downCount, upCount, tagId))
        }
    }

    class VoteBatchListener(val addVote: AddVoteCountListener, private val batch: WriteBatch, private val authorId: String,
                            val reference: DocumentReference, private val downCount: Int, private val upCount: Int, val tagId: String) : OnCompleteListener<DocumentSnapshot> {
        override fun onComplete(userDocTask: Task<DocumentSnapshot>) {
            if (addVote.base?.isActivityClosed == true) {
                return
            }

            var upVoted = false
            var downVoted = false

            // A missing or unreadable user entry means a first vote: the entry is created with
            // set, and upVoted and downVoted stay false, so only the chosen counter is
            // incremented.
            if (!userDocTask.isSuccessful || !userDocTask.result.exists()) {
                val data = HashMap<String, Any>()

                data["up_vote"] = addVote.isUpvote
                data["down_vote"] = !addVote.isUpvote
                data["is_author"] = authorId == addVote.helper.userId
                data["user_id"] = addVote.helper.userId

                if (addVote.helper.userName.isNotEmpty()) {
                    data["user_name"] = addVote.helper.userName
                }

                batch.set(FirestoreUtil.getCLUserCollectionReferrence(addVote.listId).document(addVote.helper.userId), data)
            } else {
                val data = HashMap<String, Any>()

                data["up_vote"] = addVote.isUpvote
                data["down_vote"] = !addVote.isUpvote

                if (addVote.helper.userName.isNotEmpty()) {
                    data["user_name"] = addVote.helper.userName
                }

                // A stored flag that is absent counts as false; a value of another type makes the
                // cast throw.
                upVoted = (userDocTask.result.data?.get("up_vote") ?: false) as Boolean
                downVoted = (userDocTask.result.data?.get("down_vote") ?: false) as Boolean

                batch.update(userDocTask.result.reference, data)
            }

            if (addVote.isUpvote) {
                // A stored up_vote of true means this user's upvote is already counted, so
                // repeating the same vote adds nothing to up_vote_count.
                if (!upVoted) {
                    batch.update(reference, "up_vote_count", FieldValue.increment(1))
                }

                // The opposite vote is withdrawn only when this user had cast it, and only while
                // the stored count is at least 1, so the counter never goes below zero from this
                // path. Example: downCount 0 with downVoted true leaves down_vote_count unchanged.
                if (downCount >= 1 && downVoted) {
                    batch.update(reference, "down_vote_count", FieldValue.increment(-1))
                }
            } else {
                if (!downVoted) {
                    batch.update(reference, "down_vote_count", FieldValue.increment(1))
                }

                if (upCount >= 1 && upVoted) {
                    batch.update(reference, "up_vote_count", FieldValue.increment(-1))
                }
            }

            // The user entry and both counter changes commit together as one batch, so they land
            // all at once or not at all. The commit result is not awaited; the snapshot listener
            // below reads the state afterwards.
            batch.commit()
            addVote.helper.cancelProgressDialog()

            addVote.callback?.apply {
                // The holder is filled only after addSnapshotListener returns, so the listener
                // finds its own registration through it and removes itself on the first event,
                // making this a one-shot read.
                val registration = Ref.ObjectRef<ListenerRegistration?>()
                registration.element = FirestoreUtil.getCLUserDocReferrence(addVote.listId, addVote.helper.userId).addSnapshotListener(VoteUserListener(registration, this, this@VoteBatchListener))
            }
        }
    }

    class VoteUserListener(private val registration: Ref.ObjectRef<ListenerRegistration?>,
                           private val callback: VoteCountCallback,
                           private val batchListener: VoteBatchListener) : EventListener<DocumentSnapshot> {
        override fun onEvent(snapshot: DocumentSnapshot?, e: FirebaseFirestoreException?) {
            registration.element?.remove()

            if (e != null) {
                callback.onFailure()
                batchListener.addVote.helper.cancelProgressDialog()
                return
            }

            var userRef = Ref.ObjectRef<CLUser?>()

            try {
                userRef.element = snapshot?.toObject(CLUser::class.java)
            } catch (ex: Exception) {
                userRef.element = null
            }

            // The list is read again after the vote so the callback and both cached entries get
            // the updated counters; a failed read passes a null list rather than reporting
            // failure.
            batchListener.reference.get().addOnCompleteListener(object : OnCompleteListener<DocumentSnapshot> {
                override fun onComplete(task: Task<DocumentSnapshot>) {
                    val list = if (task.isSuccessful && task.result.exists()) {
                        try { task.result.toObject(CustomList::class.java) } catch (ex: Exception) { null }
                    } else {
                        null
                    }

                    callback.onSuccess(list, userRef.element)
                    batchListener.addVote.helper.cancelProgressDialog()
                    // The same result is written under the list's own tag and under "tag_recent",
                    // so both cached views show the new counts.
                    batchListener.addVote.helper.updateCachedEntry(batchListener.addVote.listId, batchListener.tagId, list, userRef.element)
                    batchListener.addVote.helper.updateCachedEntry(batchListener.addVote.listId, "tag_recent", list, userRef.element)
                }
            })
        }
    }

    class DeleteCallback(private val helper: CustomListFirestoreHelper, private val attempt: Int, private val listId: String) : CustomCallback<ResponseBody>() {
        override fun response(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
            if (response?.isSuccessful == true) {
                return
            }

            // Only a first 401 triggers a token refresh and one retry; any other error, or a 401
            // on the retry, falls back to deleting the list document directly. A null response
            // also takes the fallback.
            if (response?.code() != 401 || attempt >= 1) {
                FirestoreUtil.getCLDocRef(listId).delete()
                return
            }

            // A failed refresh does nothing more, so the list is not deleted on that path.
            FireStoreAuthenticator().refreshToken(helper.userId, object : SuccessFailureCallback {
                override fun onSuccess() {
                    helper.deleteViaCloudFunction(listId, attempt + 1)
                }

                override fun onFailure() {
                }
            })
        }

        override fun failure(call: Call<ResponseBody>?, t: Throwable?) {
        }
    }

    internal class PhraseSubTaskListener(private val outer: GetPhraseWithUserResultsListener, private val phrases: List<CLPhrase>, private val fallbackResults: MutableList<UserCLModel>) : OnCompleteListener<QuerySnapshot> {
        override fun onComplete(subTask: Task<QuerySnapshot>) {
            val list = ArrayList<UserCLModel>()

            // An empty query result is handled like a failure: the caller receives fallbackResults
            // in place of an error.
            if (!subTask.isSuccessful || subTask.result.isEmpty) {
                if (!outer.base.isActivityClosed) {
                    outer.helper.cancelProgressDialog()
                    outer.callback?.onSuccess(fallbackResults)
                }

                return
            }

            outer.helper.fetchResultOfUserPhrase(0, subTask.result.documents, list, object : PhraseResultsCallback {
                override fun onFailure() {
                    if (outer.base.isActivityClosed) {
                        return
                    }

                    outer.helper.cancelProgressDialog()
                    outer.callback?.onSuccess(fallbackResults)
                }

                override fun onSuccess(phraseResults: MutableList<UserCLModel>) {
                    if (outer.base.isActivityClosed) {
                        return
                    }

                    val models = ArrayList<UserCLModel>()

                    // Output follows the order of phrases, not of the fetched results; a phrase
                    // with no match still gets a model with null user data.
                    for (phrase in phrases) {
                        val model = outer.helper.fromPhraseID(phrase.phraseId, phraseResults)
                        models.add(UserCLModel(phrase, model?.clUserPhrase, model?.phraseResults))
                    }

                    outer.callback?.onSuccess(models)
                    outer.helper.cancelProgressDialog()
                }
            })
        }
    }
}
