// Stand-in for Firebase Authentication's user metadata (not served by Maven Central).
package com.google.firebase.auth;

public class FirebaseUserMetadata {
    private final long creationTimestamp;
    private final long lastSignInTimestamp;

    FirebaseUserMetadata(long creationTimestamp, long lastSignInTimestamp) {
        this.creationTimestamp = creationTimestamp;
        this.lastSignInTimestamp = lastSignInTimestamp;
    }

    public long getCreationTimestamp() {
        return creationTimestamp;
    }

    public long getLastSignInTimestamp() {
        return lastSignInTimestamp;
    }
}
