package app.braze.calls;

import com.braze.Braze;
import com.braze.brazeplugin.BrazeBannerView;
import com.braze.models.inappmessage.InAppMessageHtmlBase;
import com.braze.push.BrazeFirebaseMessagingService;
import com.braze.push.BrazeNotificationUtils;
import com.braze.push.BrazePushReceiver;
import com.braze.support.StringUtils;
import com.braze.support.WebContentUtils;

import kotlin.jvm.functions.Function0;

/**
 * Carries two strings and an opcode choosing among 30 two-string targets. Both strings are passed
 * through in the same order, first then second, for every case.
 */
public final class BrazeStringPairCall2 implements Function0 {
    public final int $opcode;
    public final String arg$firstArg;
    public final String arg$secondArg;

    public BrazeStringPairCall2(int opcode, String first, String second) {
        this.$opcode = opcode;
        this.arg$firstArg = first;
        this.arg$secondArg = second;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Argument order matters: each target receives firstArg as its first parameter, so
        // swapping the constructor's first and second changes every call.
        switch (this.$opcode) {
            case 0:
                return Braze.q(this.arg$firstArg, this.arg$secondArg);
            case 1:
                return Braze.V0(this.arg$firstArg, this.arg$secondArg);
            case 2:
                return Braze.H(this.arg$firstArg, this.arg$secondArg);
            case 3:
                return Braze.y1(this.arg$firstArg, this.arg$secondArg);
            case 4:
                return BrazeBannerView.c(this.arg$firstArg, this.arg$secondArg);
            case 5:
                // Cases 5 and 6 share one class and differ only by method; the same holds for the
                // groups at 7..10 and 13..21.
                return com.braze.communication.dust.i_2.a(this.arg$firstArg, this.arg$secondArg);
            case 6:
                return com.braze.communication.dust.i_2.b(this.arg$firstArg, this.arg$secondArg);
            case 7:
                return com.braze.images.a_2.a(this.arg$firstArg, this.arg$secondArg);
            case 8:
                return com.braze.images.a_2.d(this.arg$firstArg, this.arg$secondArg);
            case 9:
                return com.braze.images.a_2.b(this.arg$firstArg, this.arg$secondArg);
            case 10:
                return com.braze.images.a_2.c(this.arg$firstArg, this.arg$secondArg);
            case 11:
                return com.braze.managers.j_2.b(this.arg$firstArg, this.arg$secondArg);
            case 12:
                return InAppMessageHtmlBase.n(this.arg$firstArg, this.arg$secondArg);
            case 13:
                return com.braze.models.outgoing.event.a_2.d(this.arg$firstArg, this.arg$secondArg);
            case 14:
                return com.braze.models.outgoing.event.a_2.b(this.arg$firstArg, this.arg$secondArg);
            case 15:
                return com.braze.models.outgoing.event.a_2.p(this.arg$firstArg, this.arg$secondArg);
            case 16:
                return com.braze.models.outgoing.event.a_2.l(this.arg$firstArg, this.arg$secondArg);
            case 17:
                return com.braze.models.outgoing.event.a_2.n(this.arg$firstArg, this.arg$secondArg);
            case 18:
                return com.braze.models.outgoing.event.a_2.j(this.arg$firstArg, this.arg$secondArg);
            case 19:
                return com.braze.models.outgoing.event.a_2.f(this.arg$firstArg, this.arg$secondArg);
            case 20:
                return com.braze.models.outgoing.event.a_2.r(this.arg$firstArg, this.arg$secondArg);
            case 21:
                return com.braze.models.outgoing.event.a_2.t(this.arg$firstArg, this.arg$secondArg);
            case 22:
                return BrazeFirebaseMessagingService.Companion.a(this.arg$firstArg, this.arg$secondArg);
            case 23:
                return BrazeNotificationUtils.n0(this.arg$firstArg, this.arg$secondArg);
            case 24:
                return BrazePushReceiver.Companion.e(this.arg$firstArg, this.arg$secondArg);
            case 25:
                return com.braze.storage.j_2.a(this.arg$firstArg, this.arg$secondArg);
            case 26:
                return com.braze.storage.p_2.a(this.arg$firstArg, this.arg$secondArg);
            case 27:
                return StringUtils.b(this.arg$firstArg, this.arg$secondArg);
            case 28:
                return WebContentUtils.e(this.arg$firstArg, this.arg$secondArg);
            // Opcodes above 28 or below 0 all reach WebContentUtils.c, so a mistyped opcode is not
            // detected here.
            default:
                return WebContentUtils.c(this.arg$firstArg, this.arg$secondArg);
        }
    }
}
