// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid): the Firebase messaging
// service that issues device tokens cannot be reached here, so no token is ever issued.
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}
