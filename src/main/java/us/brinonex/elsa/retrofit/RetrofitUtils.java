package us.brinonex.elsa.retrofit;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import java.io.FileNotFoundException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.Response;

import us.brinonex.elsa.R;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.gson.GsonFactory;
import us.brinonex.elsa.screens.game.helper.GameScreenHelper;
import us.brinonex.elsa.screens.game.helper.server.handler.SpeechServerConnectionMode;
import us.brinonex.elsa.utils.AlertUtils;
import us.brinonex.elsa.utils.NetworkUtils;
import us.brinonex.elsa.utils.StringUtils;

public class RetrofitUtils {

    /**
     * Builds "Code : N", adding the server message when the error body parses as RetrofitError;
     * e.g. 400 with message "bad" gives "Code : 400, Message : bad".
     */
    public static String getErrorMessage(Response response) {
        if (response == null) {
            return "";
        }

        int code = response.code();
        String message = "Code : " + String.valueOf(code);

        if (response.errorBody() != null) {
            try {
                // The error body can be read only once, so later callers get nothing from it.
                String errorBody = response.errorBody().string();

                if (!StringUtils.isNullOrEmpty(errorBody)) {
                    RetrofitError error = GsonFactory.get().fromJson(errorBody, RetrofitError.class);

                    if (error != null && !StringUtils.isNullOrEmpty(error.message())) {
                        message = "Code : " + code + ", Message : " + error.message();
                    }
                }
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
        }

        return message;
    }

    /**
     * 403 and 404 are treated as retriable only while the network is up.
     */
    public static boolean isRetriableAskElsaError(int statusCode) {
        return (statusCode == 404 || statusCode == 403)
                && NetworkUtils.isNetworkAvailable(false);
    }

    public static boolean isRetriableError() {
        return NetworkUtils.isNetworkAvailable(false);
    }

    public static boolean isRetriableError(boolean showTooltip) {
        return NetworkUtils.isNetworkAvailable(showTooltip);
    }

    public static void showFailureToast(Throwable error) {
        if (GlobalContext.getContext() == null) {
            return;
        }

        Context context = GlobalContext.getContext();
        String message = null;

        // With no network it returns without its own toast; the true flag lets the network check
        // handle the notice.
        if (!NetworkUtils.isNetworkAvailable(true)) {
            return;
        } else if (error instanceof SocketTimeoutException || error instanceof InterruptedIOException) {
            message = context.getString(R.string.connection_timeout_try_again);
        } else if (error instanceof UnknownHostException) {
            message = context.getString(R.string.unknown_network_error_try_again);
        } else {
            message = context.getString(R.string.unknown_network_error_try_again);
        }

        AlertUtils.showToast(message);
    }

    /**
     * Network availability is checked first, so any error reads as no connection while offline.
     */
    public static String getErrorMessage(Throwable error) {
        // Check whether error is because of bad network connection
        if (!NetworkUtils.isNetworkAvailable(false)) {
            return "NO NETWORK CONNECTION";
        } else if (error instanceof SocketTimeoutException || error instanceof InterruptedIOException) {
            return "NETWORK TIMEOUT";
        } else {
            return "UNKNOWN NETWORK ERROR";
        }
    }

    public static String getErrorMessageAmplitude(Throwable error) {
        // Check whether error is because of bad network connection
        if (!NetworkUtils.isNetworkAvailable(false)) {
            return "NO NETWORK CONNECTION";
        } else if (error != null) {
            if ((error instanceof SocketTimeoutException) || (error instanceof InterruptedIOException)) {
                return "NETWORK TIMEOUT";
            } else {
                return error.getLocalizedMessage();
            }
        } else {
            return "UNKNOWN NETWORK ERROR";
        }
    }

    /**
     * Picks title, message and tracking details for a recording failure; a Throwable outranks a
     * backend error, and the details default to the title.
     */
    public static void showRecorderError(GameScreenHelper gameScreenHelper, View rootLayout,
                                         RetrofitError backendError, Throwable error,
                                         SpeechServerConnectionMode connectionMode,
                                         boolean openPopup, String flow) {
        String errorTitle;
        String errorMessage;
        String errorDetails = null;

        Resources res = gameScreenHelper.getActivity().getResources();

        if (error != null) {
            // Check whether error is because of bad network connection
            if (!NetworkUtils.isNetworkAvailable(false)) {
                errorTitle = res.getString(R.string.no_network_connection);
                errorMessage = res.getString(R.string.check_internet_connection);
                errorDetails = errorTitle;
            } else if (error instanceof SocketTimeoutException || error instanceof InterruptedIOException) {
                errorTitle = res.getString(R.string.network_timeout);
                errorMessage = res.getString(R.string.check_internet_connection);
                errorDetails = errorTitle;
            } else if (error instanceof UnknownHostException) {
                errorTitle = res.getString(R.string.unknown_network_error);
                errorMessage = res.getString(R.string.please_try_again);
                errorDetails = errorTitle;
            } else if (error instanceof FileNotFoundException) {
                errorTitle = res.getString(R.string.recorder_error);
                errorMessage = res.getString(R.string.error_in_recording_voice);
                errorDetails = errorTitle;
            } else {
                errorTitle = res.getString(R.string.unknown_network_error);
                errorMessage = res.getString(R.string.please_try_again);
                // Only this case tracks the raw exception message instead of the title.
                errorDetails = error.getMessage();
            }
        } else if (backendError != null) {
            errorTitle = "Error " + backendError.status();
            errorMessage = backendError.message();
            errorDetails = errorTitle;
        } else {
            errorTitle = res.getString(R.string.unknown_network_error);
            errorMessage = res.getString(R.string.please_try_again);
            errorDetails = errorTitle;
        }

        if (openPopup) {
            // A backend error with a null or empty message falls back to a generic toast.
            if (!StringUtils.isNullOrEmpty(errorTitle) && !StringUtils.isNullOrEmpty(errorMessage)) {
                NetworkUtils.showNetworkErrorPopup(gameScreenHelper.getActivity(), rootLayout, errorTitle, errorMessage);
            } else {
                AlertUtils.showToast(res.getString(R.string.unknown_network_error));
            }
        }

        // Tracking needs the current game from the helper, so it must be set whenever details are
        // non-empty.
        if (!StringUtils.isNullOrEmpty(errorDetails) && GlobalContext.get(GlobalContext.ANALYTICS_TRACKER) != null) {
            // Track the details of recorder error
            GlobalContext.get(GlobalContext.ANALYTICS_TRACKER).trackRecordingStopped(connectionMode, errorDetails, flow,
                    gameScreenHelper.getCurrentGame().getModuleId(), gameScreenHelper.getCurrentGame().getLessonId(),
                    gameScreenHelper.getCurrentExerciseIndex(), gameScreenHelper.getCurrentSentence());
        }
    }

    public static void showUserServerError(int code) {
        showUserServerError(code, false);
    }

    /**
     * Maps user-server status codes to toasts; 409 means already registered only during sign-up.
     */
    public static void showUserServerError(int code, boolean isFromSignUp) {
        if (GlobalContext.getContext() == null) {
            return;
        }

        Context context = GlobalContext.getContext();
        String message;

        // No toast when offline; the network check shows its own notice.
        if (!NetworkUtils.isNetworkAvailable(true)) {
            return;
        }

        switch (code) {
            case 500:
                message = GlobalContext.getContext().getString(R.string.internal_server_error);
                break;
            case 404:
                message = GlobalContext.getContext().getString(R.string.invalid_email_password_entered);
                break;
            case 401:
                message = GlobalContext.getContext().getString(R.string.password_incorrect_error);
                break;
            case 409:
                message = isFromSignUp ? GlobalContext.getContext().getString(R.string.account_already_registered) :
                        GlobalContext.getContext().getString(R.string.something_went_wrong);
                break;
            default:
                message = context.getString(R.string.unknown_network_error_try_again);
        }

        AlertUtils.showShortToast(message);
    }
}
