/*
 * Holds one type string under the "type" key, with no other fields or validation.
 */
package us.brinonex.elsa.api.speech.server.model.post.websocket;

import com.google.gson.annotations.SerializedName;

public class LastPacketInfo {
    @SerializedName("type")
    private String type;

    public LastPacketInfo() {
    }

    public LastPacketInfo(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
