package us.brinonex.elsa.learning;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import us.brinonex.elsa.prefs.model.WordBankDataFetchStaus;
import us.brinonex.elsa.utils.StringUtils;

/**
 * This defined the bucket ids we currently used in APP
 * <p>
 * MASTERED    = elsa-mastered
 * NEEDWORK    = elsa-needwork
 * FAVOURITES  = elsa-favourites
 */
public enum BucketID {
    MASTERED("elsa-mastered"),
    NEEDWORK("elsa-needwork"),
    FAVOURITES("elsa-favourites");

    private final String name;

    private BucketID(String name) {
        this.name = name;
    }

    /**
     * Filter the pre-defined bucket ids with the given dataFetchStatus.
     *
     * @param dataFetchStatus data fetch status
     * @return list of bucket ids that are not fetched yet.
     */
    public static List<BucketID> filterWithFetchStatus(WordBankDataFetchStaus dataFetchStatus) {
        // Keeps declaration order: MASTERED, NEEDWORK, FAVOURITES.
        List<BucketID> unFetchedBucketIDs = new ArrayList<>();
        for (BucketID id : BucketID.values()) {
            // dataFetchStatus must be non-null.
            if (!dataFetchStatus.isFetched(id)) {
                unFetchedBucketIDs.add(id);
            }
        }
        return unFetchedBucketIDs;
    }

    /**
     * Returns bucket with corresponding bucket name, ignoring case
     *
     * @param name the bucket name.
     * @return returns appropriate enum, null if not found.
     */
    public static BucketID fromName(String name) {
        if (StringUtils.isNullOrEmpty(name)) {
            return null;
        }
        for (BucketID id : values()) {
            // Compares against the bucket string such as "elsa-mastered", not the enum constant
            // name.
            if (id.name.equalsIgnoreCase(name)) {
                return id;
            }
        }
        return null;
    }

    /**
     * Returns all the enums in this class.
     *
     * @return all Bucket IDs
     */
    public static List<BucketID> getAll() {
        // Fixed-size list; add or remove throws UnsupportedOperationException.
        return Arrays.asList(BucketID.values());
    }

    @Override
    public String toString() {
        return name;
    }
}
