// Stand-in for Firestore's QueryDocumentSnapshot (not served by Maven Central): a document that a
// query of the in-memory FirebaseFirestore stand-in returned, so it always exists.
package com.google.firebase.firestore;

import java.util.Map;

public class QueryDocumentSnapshot extends DocumentSnapshot {
    QueryDocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        super(reference, data);
    }
}
