package us.brinonex.elsa.api.user.server.model.receive.bucket;

import com.google.gson.annotations.SerializedName;

/**
 * Groups the first, last and best attempts; any of them is null when its key is absent.
 */
public class BucketScores {

    @SerializedName("first")
    private final BucketScore first;

    @SerializedName("last")
    private final BucketScore last;

    @SerializedName("best")
    private final BucketScore best;

    public BucketScores(BucketScore first, BucketScore last, BucketScore best) {
        this.first = first;
        this.last = last;
        this.best = best;
    }

    public BucketScore getBest() {
        return best;
    }

    public BucketScore getFirst() {
        return first;
    }

    public BucketScore getLast() {
        return last;
    }
}
