/*
 * Turns a failed response's error body into its code string.
 */
package network;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * Reads the error code the user server puts in an error body, e.g. {"code":"001.001.002"}.
 */
public class ApiErrorHandler {

    public interface ErrorMessageListener {
        void onErrorMessage(String message);
    }

    /**
     * Empty when the body is missing or carries no code.
     */
    public static String getErrorCode(Response<?> response) {
        if (response == null || response.errorBody() == null) {
            return "";
        }
        try {
            // Reading the body consumes its stream. An unreadable or non-JSON body lands in the
            // catch, and a body without a code gives empty through optString.
            return new JSONObject(response.errorBody().string()).optString("code", "");
        } catch (Exception e) {
            return "";
        }
    }
}
