// Stand-in for Firestore's FieldPath (not served by Maven Central): names a field, or the
// document id, in queries of the in-memory FirebaseFirestore stand-in.
package com.google.firebase.firestore;

public final class FieldPath {
    static final String DOCUMENT_ID = "__name__";

    final String name;

    private FieldPath(String name) {
        this.name = name;
    }

    public static FieldPath documentId() {
        return new FieldPath(DOCUMENT_ID);
    }

    public static FieldPath of(String... names) {
        return new FieldPath(String.join(".", names));
    }
}
