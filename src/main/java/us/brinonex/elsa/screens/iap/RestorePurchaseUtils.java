package us.brinonex.elsa.screens.iap;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import us.brinonex.elsa.R;
import us.brinonex.elsa.analytics.ServerRequestEventTracker;
import us.brinonex.elsa.api.user.server.client.UserServerClientConfig;
import us.brinonex.elsa.api.user.server.client.UserServerClientInterface;
import us.brinonex.elsa.api.user.server.model.receive.purchase.InfoItem;
import us.brinonex.elsa.api.user.server.model.receive.purchase.ResultMessage;
import us.brinonex.elsa.retrofit.CustomCallback;
import us.brinonex.elsa.screens.base.ScreenBase;

/**
 * Posts each purchase item to the server in turn behind a modal dialog, then reports the result
 * once.
 */
class RestorePurchaseUtils {
    private final ScreenBase activity;
    private final UserServerClientInterface userServer;
    private List<InfoItem> items = new ArrayList<>();
    private AlertDialog dialog;
    private int itemIndex;
    private Call<ResultMessage> call;
    private final RestorePurchaseUtils.PostPurchaseCallBack callBack;
    /**
     * True if any single item succeeded, not only all of them; onSuccess follows even when the
     * others fail.
     */
    private boolean allSucceeded = false;

    public interface PostPurchaseCallBack {
        void onSuccess();

        void onFailure();
    }

    public RestorePurchaseUtils(ScreenBase activity, List<InfoItem> items, RestorePurchaseUtils.PostPurchaseCallBack callBack) {
        this.activity = activity;
        this.items = items;
        this.userServer = UserServerClientConfig.getUserServerInterface();
        this.callBack = callBack;
        createDialog();
    }

    /**
     * Moves to the next item, or at the last one dismisses and reports; nothing is reported if the
     * activity has closed.
     */
    private void advance() {
        if (itemIndex < items.size() - 1) {
            itemIndex++;

            if (activity.isActivityClosed()) {
                // call is null if every item so far was null, which makes this throw.
                call.cancel();
                return;
            }

            // A cancelled call stops the chain without a report.
            if (call != null && !call.isCanceled()) {
                restoreItem(itemIndex);
            }

        } else if (callBack != null && !activity.isActivityClosed()) {
            dismissDialog();
            if (allSucceeded) {
                callBack.onSuccess();
            } else {
                callBack.onFailure();
            }
        }
    }

    private void cancelCall() {
        if (call != null) {
            call.cancel();
        }
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void createDialog() {
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(activity.getString(R.string.restoring_purchase))
                .setCancelable(false)
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // Cancelling lands in failure() with a cancelled call, which
                                // reports success.
                                cancelCall();
                                dialogInterface.cancel();

                            }
                        })
                .create();
    }

    public void start() {
        if (dialog != null && !dialog.isShowing()) dialog.show();
        // An empty or null list reports success at once.
        restoreItem(0);
    }

    private void restoreItem(int index) {
        if (items == null || items.isEmpty()) {
            if (callBack != null) {
                callBack.onSuccess();
                dismissDialog();
            }

            return;
        }

        InfoItem infoItem = items.get(index);
        // Null items are skipped without a request.
        if (infoItem == null) {
            advance();
            return;
        }
        final ServerRequestEventTracker serverRequestEventTracker = new ServerRequestEventTracker("POST", "purchase");
        serverRequestEventTracker.onStart(false);
        call = userServer.postPurchase(infoItem);
        call.enqueue(new CustomCallback<ResultMessage>() {
            @Override
            public void failure(Call<ResultMessage> call, Throwable t) {
                serverRequestEventTracker.onFinish("NOT OK", t.getMessage());
                // A cancelled request counts as success and ends the chain; other failures go on
                // to the next item.
                if (call.isCanceled()) {
                    if (callBack != null) {
                        callBack.onSuccess();
                        dismissDialog();
                    }
                } else {
                    advance();
                }
            }

            @Override
            public void response(Call<ResultMessage> call, Response<ResultMessage> response) {
                if (response.isSuccessful()) {
                    allSucceeded = true;
                    serverRequestEventTracker.onFinish();
                } else {
                    serverRequestEventTracker.onFinish("NOT OK", response.toString(), response.code());
                }

                advance();
            }
        });
    }

}
