package us.brinonex.elsa.api.user.server.model.receive.bucket;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson reply model for one bucket holding its exercises; the list is null if "exercises" is
 * missing from the JSON.
 */
public class BucketData {

    @SerializedName("user_id")
    private final String userId;

    @SerializedName("bucket_id")
    private final String bucketId;

    @SerializedName("exercises")
    private final List<BucketExercise> exercises;

    public BucketData(String bucketId, String userId, List<BucketExercise> exercises) {
        this.bucketId = bucketId;
        this.userId = userId;
        this.exercises = exercises;
    }

    public String getBucketId() {
        return bucketId;
    }

    public List<BucketExercise> getExercises() {
        return exercises;
    }

    public String getUserId() {
        return userId;
    }

}
