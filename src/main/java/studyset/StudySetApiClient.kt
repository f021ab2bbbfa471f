/*
 * Gives the Firestore client interface for study-set calls, passing the timeout through unchanged,
 * in seconds.
 */
package studyset

import us.brinonex.elsa.api.firebase.firestore.client.FirestoreClientConfig
import us.brinonex.elsa.api.firebase.firestore.client.FirestoreClientInterface

/**
 * The study-set (custom list) server calls.
 */
object StudySetApiClient {

    @JvmStatic
    fun create(timeoutSeconds: Int): FirestoreClientInterface = FirestoreClientConfig.getFirestoreClientInterface(timeoutSeconds)
}
