// Stand-in for Firestore's SetOptions (not served by Maven Central): merge keeps the fields of an
// existing document that a set does not name.
package com.google.firebase.firestore;

public final class SetOptions {
    final boolean merge;

    private SetOptions(boolean merge) {
        this.merge = merge;
    }

    public static SetOptions merge() {
        return new SetOptions(true);
    }
}
