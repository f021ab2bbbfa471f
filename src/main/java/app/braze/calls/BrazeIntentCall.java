package app.braze.calls;

import android.content.Intent;

import com.braze.Braze;
import com.braze.BrazeFlushPushDeliveryReceiver;
import com.braze.push.BrazeNotificationUtils;
import com.braze.push.BrazePushReceiver;
import com.braze.push.NotificationTrampolineActivity;

import kotlin.jvm.functions.Function0;

/**
 * Wraps one Intent for eight push and notification targets selected by opcode.
 */
public final class BrazeIntentCall implements Function0 {
    public final Intent arg$intent;
    public final int $opcode;

    public BrazeIntentCall(int opcode, Intent intent) {
        this.$opcode = opcode;
        this.arg$intent = intent;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // The intent is forwarded as stored, with no null check; any opcode other than 0..6 goes
        // to NotificationTrampolineActivity.d.
        switch (this.$opcode) {
            case 0:
                return Braze.S1(this.arg$intent);
            case 1:
                return BrazeFlushPushDeliveryReceiver.a(this.arg$intent);
            case 2:
                return BrazeNotificationUtils.l0(this.arg$intent);
            case 3:
                return BrazeNotificationUtils.A(this.arg$intent);
            case 4:
                return BrazePushReceiver.Companion.u(this.arg$intent);
            case 5:
                return BrazePushReceiver.Companion.n(this.arg$intent);
            case 6:
                return BrazePushReceiver.Companion.s(this.arg$intent);
            default:
                return NotificationTrampolineActivity.d(this.arg$intent);
        }
    }
}
