/*
 * Carries the JSON body of a sign-in request. It is built either from email and password, or from
 * a login type with a facebook_token, and Gson writes each field under its @SerializedName key.
 * Fields that a constructor does not set stay null, and only the password and the token can be
 * replaced after construction.
 */
package us.brinonex.elsa.api.user.server.model.post;

import com.google.gson.annotations.SerializedName;

import us.brinonex.elsa.api.user.server.model.Type;

public class LoginBody {
    @SerializedName("type")
    private String type;

    @SerializedName("email")
    private String email;

    @SerializedName("password")
    private String password;

    @SerializedName("facebook_token")
    private String facebookToken;

    @SerializedName("device_id")
    private String deviceId;

    @SerializedName("location")
    private String location;

    public LoginBody() {
    }

    /**
     * Email-and-password form: type, facebookToken and location stay null.
     */
    public LoginBody(String email, String password, String deviceId) {
        this.email = email;
        this.password = password;
        this.deviceId = deviceId;
    }

    public LoginBody(Type type, String facebookToken, String deviceId, String email, String location) {
        // Stores the wire string from Type.getType() rather than the Type itself, and a null type
        // stays null instead of throwing.
        this.type = type != null ? type.getType() : null;
        this.facebookToken = facebookToken;
        this.deviceId = deviceId;
        this.email = email;
        this.location = location;
    }

    public String getType() {
        return type;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getFacebookToken() {
        return facebookToken;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getLocation() {
        return location;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setFacebookToken(String facebookToken) {
        this.facebookToken = facebookToken;
    }
}
