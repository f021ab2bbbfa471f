/*
 * Carries one social sign-in from the provider's response to the code that registers or logs the
 * user in. Provider type, profile type and token are fixed at construction. Id, email, photo, name
 * and the auto-registered flag have setters, so later steps can fill in or replace what the
 * provider returned.
 */
package account;

import us.brinonex.elsa.api.user.server.model.Type;
import us.brinonex.elsa.user.UserProfileType;

/**
 * A user signing in through a social provider: the provider's token, and the id, name, email
 * and photo the provider reports.
 */
public class SocialLoginUser {
    private final Type type;
    private final UserProfileType userType;
    private String socialId;
    private String email;
    private String photoUrl;
    private String name;
    /**
     * Final, unlike the profile fields: the token cannot be replaced after construction.
     */
    private final String token;
    private boolean autoRegistered;

    /**
     * Note the order: name comes before photoUrl in the parameters, while the fields are declared
     * the other way round, so callers passing positional strings must follow the parameter list.
     */
    public SocialLoginUser(Type type, UserProfileType userType, String socialId, String email, String name,
                           String photoUrl, String token, boolean autoRegistered) {
        this.type = type;
        this.userType = userType;
        this.socialId = socialId;
        this.email = email;
        this.photoUrl = photoUrl;
        this.name = name;
        this.token = token;
        this.autoRegistered = autoRegistered;
    }

    public Type getType() {
        return type;
    }

    public UserProfileType getUserType() {
        return userType;
    }

    public String getSocialId() {
        return socialId;
    }

    public void setSocialId(String socialId) {
        this.socialId = socialId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getToken() {
        return token;
    }

    public boolean isAutoRegistered() {
        return autoRegistered;
    }

    public void setAutoRegistered(boolean autoRegistered) {
        this.autoRegistered = autoRegistered;
    }
}
