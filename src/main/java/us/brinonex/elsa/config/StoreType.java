/*
 * Each constant carries the fixed string that getStoreType returns, for example "google" for
 * GOOGLE_PLAY.
 */
package us.brinonex.elsa.config;

/**
 * The app store this build is published in; its name goes into the store field the servers read.
 */
public enum StoreType {
    GOOGLE_PLAY("google");

    private final String storeType;

    StoreType(String storeType) {
        this.storeType = storeType;
    }

    public String getStoreType() {
        return storeType;
    }
}
