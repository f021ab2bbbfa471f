package app.storage.callbacks;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ResolveInfo;

import com.braze.enums.CardKey;
import com.braze.enums.DelayedInitializationAnalyticsBehavior;
import com.braze.events.ContentCardsUpdatedEvent;
import com.braze.storage.b3_2;
import com.braze.storage.n3_2;
import com.braze.storage.p_2;
import com.braze.storage.s1_2;
import com.braze.storage.t0_2;
import com.braze.ui.BrazeWebViewClient;
import com.braze.ui.actions.UriAction;
import com.braze.ui.contentcards.ContentCardsFragment;
import com.braze.ui.inappmessage.DefaultInAppMessageViewWrapper;

import handlers.CodeHandler;

import io.sentry.flutter.SafeReplayRecorderCallbacks;
import io.sentry.flutter.SentryFlutterPlugin;

import java.io.File;
import java.util.Date;
import java.util.Map;

import kotlin.jvm.functions.Function0;

import share.NameRegistry;

import media.rtsp.PurchaseCallbackTask;

import text.StringConcat;

/**
 * Deferred single-argument call. value is cast to the type the selector expects only at invoke, so
 * a mismatched pair fails there with ClassCastException, not at construction.
 */
public final class ObjectMapperFunction implements Function0 {
    public final int selector;
    public final Object value;

    public ObjectMapperFunction(Object obj, int i) {
        this.selector = i;
        this.value = obj;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = this.selector;
        Object obj = this.value;
        switch (i) {
            case 0:
                return b3_2.a((b3_2) obj);
            case 1:
                return n3_2.a((n3_2) obj);
            case 2:
                // Always passes Boolean.TRUE alongside the key.
                return p_2.a(Boolean.TRUE, (CardKey) obj);
            case 3:
                return s1_2.a((Map.Entry) obj);
            case 4:
                return t0_2.a((DelayedInitializationAnalyticsBehavior) obj);
            case 5:
                return com.braze.support.d_2.c((Date) obj);
            case 6:
                return ((SentryFlutterPlugin.Companion) null).g((SafeReplayRecorderCallbacks) obj);
            case 7:
                // value must be a PurchaseCallbackTask whose target is a CodeHandler. The constant
                // 34 is passed through unchanged.
                PurchaseCallbackTask purchaseCallbackTask = (PurchaseCallbackTask) obj;
                return ((CodeHandler) purchaseCallbackTask.target).handle(34);
            case 8:
                return com.braze.triggers.actions.f_2.a((com.braze.triggers.actions.f_2) obj);
            case 9:
                return com.braze.triggers.managers.a_2.a((File[]) obj);
            case 10:
                return com.braze.triggers.managers.f_2.e((com.braze.triggers.actions.h_2) obj);
            case 11:
                return com.braze.triggers.managers.f_2.a((com.braze.triggers.actions.g_2) obj);
            case 12:
                return BrazeWebViewClient.e((BrazeWebViewClient) obj);
            case 13:
                return UriAction.d((ResolveInfo) obj);
            case 14:
                return ContentCardsFragment.A((ContentCardsUpdatedEvent) obj);
            case 15:
                // Prefer the activity's package name, falling back to the application context.
                NameRegistry registry = (NameRegistry) obj;
                Context context = (Activity) registry.activity;
                if (context == null) {
                    context = (Context) registry.appContext;
                }
                // If both activity and appContext are null, getPackageName throws
                // NullPointerException. For example, package "org.sample.app" yields
                // "org.sample.app.flutter.share_provider".
                return StringConcat.concat(context.getPackageName(), ".flutter.share_provider");
            // Reached by 16 and by any other unlisted value.
            default:
                return DefaultInAppMessageViewWrapper.b((DefaultInAppMessageViewWrapper) obj);
        }
    }
}
