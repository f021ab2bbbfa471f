/*
 * Each constant stores a lowercase string, and the mapping runs one way only, from constant to
 * string through getType.
 */
package us.brinonex.elsa.api.user.server.model;

/**
 * Account types the user server accepts; getType() is the value sent in request bodies.
 */
public enum Type {
    BASIC("basic"),
    FACEBOOK("facebook"),
    GOOGLE("google");

    private final String type;

    Type(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
