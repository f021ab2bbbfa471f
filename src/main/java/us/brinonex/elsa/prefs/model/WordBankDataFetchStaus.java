package us.brinonex.elsa.prefs.model;

import us.brinonex.elsa.learning.BucketID;

/**
 * Per-bucket flags for whether word-bank data has been fetched.
 */
public class WordBankDataFetchStaus {
    private boolean mastered;
    private boolean needWork;
    private boolean favourites;

    public WordBankDataFetchStaus(boolean mastered, boolean needWork, boolean favourites) {
        this.mastered = mastered;
        this.needWork = needWork;
        this.favourites = favourites;
    }

    /**
     * Default says all fetched, so nothing is fetched until resetConstructor is used.
     */
    public static WordBankDataFetchStaus getDefault() {
        return new WordBankDataFetchStaus(true, true, true);
    }

    public static WordBankDataFetchStaus resetConstructor() {
        return new WordBankDataFetchStaus(false, false, false);
    }

    public boolean isFetched(BucketID bucketID) {
        switch (bucketID) {
            case MASTERED:
                return mastered;
            case NEEDWORK:
                return needWork;
            case FAVOURITES:
                return favourites;
            default:
                // Buckets not tracked here are always reported as fetched.
                return true;
        }
    }

    public boolean isFullyFetched() {
        return mastered && needWork && favourites;
    }

    /**
     * Unknown buckets leave all flags unchanged.
     */
    public void onFetched(BucketID bucketID) {
        switch (bucketID) {
            case MASTERED:
                mastered = true;
                break;
            case NEEDWORK:
                needWork = true;
                break;
            case FAVOURITES:
                favourites = true;
        }
    }
}
