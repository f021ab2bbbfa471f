package us.brinonex.elsa.screens.helper

import retrofit2.Call
import retrofit2.Response
import us.brinonex.elsa.api.firebase.firestore.client.FirestoreClientConfig
import us.brinonex.elsa.api.firebase.firestore.model.lastplayed.LastPlayedBody
import us.brinonex.elsa.content.holder.ContentHolder
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.prefs.Preference
import us.brinonex.elsa.retrofit.CustomCallback

class LastPlayedAPIHandler {
    private val firestoreClient = FirestoreClientConfig.getFirestoreClientInterface()

    fun fetchLastPlayedItems() {
        val contentPrefs = GlobalContext.get<Preference>(GlobalContext.PREFS).contentPrefs
        // Fetches at most once per stored flag; a failed call leaves the flag unset so the next
        // call retries.
        if (contentPrefs != null && contentPrefs.isLastPlayedItemsFetched.not()) {
            firestoreClient.lastPlayeds.enqueue(object : CustomCallback<List<LastPlayedBody>>() {
                override fun failure(call: Call<List<LastPlayedBody>>?, t: Throwable?) {

                }

                override fun response(call: Call<List<LastPlayedBody>>?, response: Response<List<LastPlayedBody>>?) {
                    if (response?.isSuccessful == true) {
                        val responseBody = response.body()
                        // An empty list is not passed to the content holder, yet it still marks
                        // the fetch as done below.
                        if (responseBody != null && responseBody.isNotEmpty()) {
                            val contentHolder = GlobalContext.get<ContentHolder>(GlobalContext.CONTENT_HOLDER)
                            contentHolder?.onLoginPlayedItemsFetch(responseBody)
                        }
                        // Set only on a successful response, including an empty one.
                        contentPrefs.setIsLastPlayedItemsFetched(true)
                    }
                }

            })
        }
    }

    fun reset() {
        // Result and failure are both ignored; no local state changes here.
        firestoreClient.resetLastPlayeds().enqueue(object : CustomCallback<Void>() {
            override fun failure(call: Call<Void>?, t: Throwable?) {
            }

            override fun response(call: Call<Void>?, response: Response<Void>?) {
            }

        })
    }

    fun updateOrAddLastPlayedItem(lastPlayedBody: LastPlayedBody) {
        // Fire and forget: the caller is not told whether the update reached the server.
        firestoreClient.updateLastPlayeds(lastPlayedBody).enqueue(object : CustomCallback<Void>() {
            override fun failure(call: Call<Void>?, t: Throwable?) {
            }

            override fun response(call: Call<Void>?, response: Response<Void>?) {
            }
        })
    }
}
