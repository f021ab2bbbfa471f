package us.brinonex.elsa.screens.helper;

/**
 * Outcome callback with no data; failure carries no reason.
 */
public interface SuccessFailureCallback {
    void onSuccess();

    void onFailure();
}
