package us.brinonex.elsa.api.user.server.model.receive.bucket;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import us.brinonex.elsa.api.user.server.model.post.WordBankEntryTarget;

/**
 * One attempt's result; created_at is kept as the raw string and never parsed here.
 */
public class BucketScore {

    @SerializedName("stream_id")
    private final String streamId;

    @SerializedName("score")
    private final Float score;

    @SerializedName("created_at")
    private final String createdAt;

    @SerializedName("targets")
    private final List<WordBankEntryTarget> targets;

    /**
     * The constructor takes a primitive float and autoboxes it, so an instance built here never
     * has a null score; one filled by Gson from JSON lacking "score" does.
     */
    public BucketScore(float score, String streamId, String createdAt, List<WordBankEntryTarget> targets) {
        this.score = score;
        this.streamId = streamId;
        this.createdAt = createdAt;
        this.targets = targets;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public Float getScore() {
        return score;
    }

    public String getStreamId() {
        return streamId;
    }

    public List<WordBankEntryTarget> getTargets() {
        return targets;
    }
}
