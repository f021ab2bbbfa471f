/*
 * Thin static front over RetrofitUtils: each method forwards to one RetrofitUtils call and adds no
 * logic of its own, except showError.
 */
package us.brinonex.elsa.retrofit;

import retrofit2.Response;
import us.brinonex.elsa.R;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.utils.AlertUtils;
import us.brinonex.elsa.utils.NetworkUtils;

/**
 * Error reasons and messages for failed server calls, built on RetrofitUtils.
 */
public class ErrorUtils {

    /**
     * Returns whatever RetrofitUtils.getErrorMessage derives from the response.
     */
    public static String getReasonFromResponse(Response<?> response) {
        return RetrofitUtils.getErrorMessage(response);
    }

    public static String getReasonFromThrowable(Throwable t) {
        return RetrofitUtils.getErrorMessageAmplitude(t);
    }

    /**
     * Tells the user a request failed: the no-network message when offline, else a general one.
     */
    public static void showError(boolean showToast) {
        // A toast appears only when showToast is true and NetworkUtils.isNetworkAvailable(true)
        // returns true; in every other case nothing is shown.
        if (showToast && NetworkUtils.isNetworkAvailable(true)) {
            AlertUtils.showToast(GlobalContext.getContext().getString(R.string.something_went_wrong));
        }
    }

    public static void handleNetworkError(Throwable t) {
        RetrofitUtils.showFailureToast(t);
    }

    /**
     * handleHttpError and handleErrorCode make the same call with the same arguments.
     */
    public static void handleHttpError(int code, boolean isFromSignUp) {
        RetrofitUtils.showUserServerError(code, isFromSignUp);
    }

    public static void handleErrorCode(int code, boolean isFromSignUp) {
        RetrofitUtils.showUserServerError(code, isFromSignUp);
    }
}
