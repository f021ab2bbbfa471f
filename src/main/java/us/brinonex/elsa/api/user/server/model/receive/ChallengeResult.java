/*
 * Reads one nullable "count" value; it is null when the key is absent, so callers must check for
 * null before unboxing.
 */
package us.brinonex.elsa.api.user.server.model.receive;

import com.google.gson.annotations.SerializedName;

/**
 * A weekly challenge's progress as the server counts it.
 */
public class ChallengeResult {
    @SerializedName("count")
    private Integer count;

    public Integer getCount() {
        return count;
    }
}
