package us.brinonex.elsa.retrofit;

import retrofit2.Response;

/**
 * Error reasons and messages for failed server calls, built on RetrofitUtils.
 */
public class ErrorUtils {

    public static String getReasonFromResponse(Response<?> response) {
        return RetrofitUtils.getErrorMessage(response);
    }

    public static String getReasonFromThrowable(Throwable t) {
        return RetrofitUtils.getErrorMessageAmplitude(t);
    }

    public static void handleNetworkError(Throwable t) {
        RetrofitUtils.showFailureToast(t);
    }

    public static void handleHttpError(int code, boolean isFromSignUp) {
        RetrofitUtils.showUserServerError(code, isFromSignUp);
    }

    public static void handleErrorCode(int code, boolean isFromSignUp) {
        RetrofitUtils.showUserServerError(code, isFromSignUp);
    }
}
