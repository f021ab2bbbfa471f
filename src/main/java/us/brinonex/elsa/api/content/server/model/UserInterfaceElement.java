/*
 * Pairs a screen id with a JSON payload kept as raw text. Nothing here parses json, so callers
 * receive its content as an unchecked string.
 */
package us.brinonex.elsa.api.content.server.model;

import com.google.gson.annotations.SerializedName;

public class UserInterfaceElement {
    @SerializedName("screen_id")
    private String screenId;

    @SerializedName("json")
    private String json;

    public UserInterfaceElement() {
    }

    public UserInterfaceElement(String screenId, String json) {
        this.screenId = screenId;
        this.json = json;
    }

    public String getScreenId() {
        return screenId;
    }

    public String getJson() {
        return json;
    }
}
