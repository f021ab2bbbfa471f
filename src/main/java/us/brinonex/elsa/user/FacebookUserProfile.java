/*
 * Adds the Facebook id and name to a profile built through the short parent constructor, and tags
 * it with the Facebook user type.
 */
package us.brinonex.elsa.user;

/**
 * A profile signed in through Facebook; it adds the Facebook id and name to the user profile.
 */
public class FacebookUserProfile extends UserProfile {
    private final String facebookId;
    private final String facebookName;

    public FacebookUserProfile(String userId, String username, String email, String nativeLanguage,
                               String facebookId, String facebookName) {
        // Passes no input name and a time of -1, which the parent stores as 0.
        super(userId, username, email, null, nativeLanguage, -1L);
        this.facebookId = facebookId;
        this.facebookName = facebookName;
        // Set after super because the short parent constructor takes no user type.
        setUserType(UserProfileType.FACEBOOK_USER);
    }

    public String getFacebookId() {
        return facebookId;
    }

    public String getFacebookName() {
        return facebookName;
    }
}
