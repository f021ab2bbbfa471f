// Stand-in for Firestore's exception type (not served by Maven Central).
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
    /**
     * Only some of the SDK's error codes are defined.
     */
    public enum Code { OK, CANCELLED, UNKNOWN, INVALID_ARGUMENT, NOT_FOUND, ALREADY_EXISTS, PERMISSION_DENIED, UNAVAILABLE, UNAUTHENTICATED }

    private final Code code;

    public FirebaseFirestoreException(String message, Code code) {
        super(message);
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
