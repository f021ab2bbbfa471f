/*
 * Request body that wraps one InfoCollectorData answer set with a user id; Gson nests the data
 * object under the data key.
 */
package us.brinonex.elsa.api.user.server.model.post;

import com.google.gson.annotations.SerializedName;

public class InfoCollector {
    @SerializedName("user_id")
    private String userId;

    @SerializedName("data")
    private InfoCollectorData data;

    public InfoCollector() {
    }

    public InfoCollector(String userId, InfoCollectorData data) {
        this.userId = userId;
        this.data = data;
    }

    public String getUserId() {
        return userId;
    }

    public InfoCollectorData getData() {
        return data;
    }
}
