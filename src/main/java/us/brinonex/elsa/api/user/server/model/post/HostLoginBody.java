/*
 * Request body whose only field is a device id under the device_id key; it carries no email or
 * password.
 */
package us.brinonex.elsa.api.user.server.model.post;

import com.google.gson.annotations.SerializedName;

public class HostLoginBody {
    @SerializedName("device_id")
    private String deviceId;

    public HostLoginBody() {
    }

    public HostLoginBody(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
