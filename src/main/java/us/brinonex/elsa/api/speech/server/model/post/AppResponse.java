/*
 * With no @SerializedName, Gson writes these constants as the names OK and TIMEOUT.
 */
package us.brinonex.elsa.api.speech.server.model.post;

/**
 * How the app ended an exercise's stream, reported in the exercise summary.
 */
public enum AppResponse {
    OK,
    TIMEOUT
}
