package us.brinonex.elsa.user;

/**
 * The way the account was created or signed in.
 */
public enum UserProfileType {
    FACEBOOK_USER,
    GOOGLE_PLUS_USER,
    EMAIL_USER,
    HOST_USER,
    GUEST_USER
}
