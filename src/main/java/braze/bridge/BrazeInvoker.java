package braze.bridge;

import N7.NoWhenBranchException;

import android.app.NotificationChannel;

import androidx.core.app.NotificationManagerCompat;

import com.braze.BrazeUser;
import com.braze.dispatch.g_2;
import com.braze.enums.DeviceKey;
import com.braze.enums.Gender;
import com.braze.events.e_2;
import com.braze.events.internal.h_2;
import com.braze.events.internal.t_2;
import com.braze.managers.c_2;
import com.braze.managers.d1_2;
import com.braze.managers.g0_2;
import com.braze.managers.h1_2;
import com.braze.managers.j_2;
import com.braze.managers.l0_2;
import com.braze.managers.v0_2;
import com.braze.models.dust.f_2;
import com.braze.models.outgoing.AttributionData;
import com.braze.models.push.BrazeNotificationPayload;
import com.braze.models.q_2;
import com.braze.push.BrazeFirebaseMessagingService;
import com.braze.push.BrazeNotificationActionUtils;
import com.braze.push.BrazeNotificationStyleFactory;
import com.braze.push.BrazeNotificationUtils;
import com.braze.push.BrazePushReceiver;
import com.braze.requests.framework.queue.d_2;
import com.braze.requests.n_2;
import com.braze.requests.o_2;
import com.braze.storage.EventDuplicationValidatorDataStoreProvider$Companion;
import com.braze.storage.s2_2;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.RemoteMessage;

import f9.Scheduler;

import k8.Disposable;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONException;

/**
 * One Function0 wraps many lambdas, and caseIndex selects which body runs. The argument must have
 * the exact type the selected case casts it to, or a ClassCastException is thrown.
 */
public final class BrazeInvoker implements Function0 {
    public final int caseIndex;
    public final Object argument;

    /**
     * Argument comes before caseIndex, so a caller must pass them in that order.
     */
    public BrazeInvoker(Object argument, int caseIndex) {
        this.caseIndex = caseIndex;
        this.argument = argument;
    }

    @Override
    public final Object invoke() {
        int i;
        switch (this.caseIndex) {
            case 0:
                // Maps mode ordinals 0 to 3 onto the same integers. Any further enum constant
                // throws NoWhenBranchException instead of returning a number.
                int ordinal = ((ModeProvider) this.argument).getMode().ordinal();
                if (ordinal != 0) {
                    if (ordinal != 1) {
                        if (ordinal != 2) {
                            if (ordinal != 3) {
                                throw new NoWhenBranchException();
                            }
                            i = 3;
                        } else {
                            i = 2;
                        }
                    } else {
                        i = 1;
                    }
                } else {
                    i = 0;
                }
                return Integer.valueOf(i);
            case 1:
                return BrazeUser.r((Gender) this.argument);
            case 2:
                return g_2.a((s2_2) this.argument);
            case 3:
                return com.braze.events.a_2.a((e_2) this.argument);
            case 4:
                return c_2.a((c_2) this.argument);
            case 5:
                return g0_2.b((com.braze.models.dust.g_2) this.argument);
            case 6:
                return g0_2.a((f_2) this.argument);
            case 7:
                return g0_2.a((h_2) this.argument);
            case 8:
                return h1_2.a((d1_2) this.argument);
            case 9:
                return h1_2.a((t_2) this.argument);
            case 10:
                return j_2.a((j_2) this.argument);
            case 11:
                return l0_2.a((Task) this.argument);
            case 12:
                return v0_2.a((com.braze.models.push.a_2) this.argument);
            case 13:
                ((Disposable) this.argument).dispose();
                return Unit.INSTANCE;
            case 14:
                return AttributionData.a((JSONException) this.argument);
            case 15:
                return com.braze.models.outgoing.g_2.a((DeviceKey) this.argument);
            case 16:
                return com.braze.models.outgoing.event.a_2.b((q_2) this.argument);
            case 17:
                return BrazeFirebaseMessagingService.Companion.i((RemoteMessage) this.argument);
            case 18:
                return BrazeNotificationActionUtils.a((BrazeNotificationPayload.ActionButton) this.argument);
            case 19:
                return BrazeNotificationStyleFactory.Companion.r((BrazeNotificationPayload.ConversationMessage) this.argument);
            case 20:
                return BrazeNotificationUtils.f0((NotificationChannel) this.argument);
            case 21:
                return BrazePushReceiver.Companion.d((NotificationManagerCompat) this.argument);
            case 22:
                return com.braze.requests.i_2.a((o_2) this.argument);
            case 23:
                return com.braze.requests.framework.b_2.a((com.braze.requests.framework.h_2) this.argument);
            case 24:
                return com.braze.requests.framework.e_2.a((com.braze.requests.framework.g_2) this.argument);
            case 25:
                return com.braze.requests.framework.f_2.b((com.braze.models.response.a_2) this.argument);
            case 26:
                return d_2.a((n_2) this.argument);
            case 27:
                Scheduler scheduler = (Scheduler) this.argument;
                // The timer starts only while the scheduler is active and a timer has been set;
                // otherwise nothing happens.
                if (scheduler.active) {
                    f9.Timer2 timer = scheduler.timer;
                    if (timer != null) {
                        timer.start();
                    }
                }
                return Unit.INSTANCE;
            case 28:
                return com.braze.requests.util.b_2.a((com.braze.requests.util.b_2) this.argument);
            // Any index above 28, or below 0, falls into this last case, so an out-of-range index
            // does not fail here but with a cast error if the argument type differs.
            default:
                return EventDuplicationValidatorDataStoreProvider$Companion.c((Y0.EventRecord) this.argument);
        }
    }
}
