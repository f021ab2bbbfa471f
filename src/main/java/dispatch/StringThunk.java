package dispatch;

import com.braze.managers.n_2;
import com.braze.managers.r_2;
import com.braze.managers.v0_2;
import com.braze.managers.w_2;
import com.braze.managers.x_2;
import com.braze.managers.y0_2;
import com.braze.models.inappmessage.InAppMessageHtmlBase;
import com.braze.models.inappmessage.b_2;
import com.braze.models.outgoing.BrazeProperties;
import com.braze.models.outgoing.event.a_2;
import com.braze.push.BrazeFirebaseMessagingService;
import com.braze.push.BrazeNotificationActionUtils;
import com.braze.push.BrazeNotificationStyleFactory;
import com.braze.push.BrazeNotificationUtils;

import kotlin.jvm.functions.Function0;

/**
 * Passes the held text to one of thirty static helpers, chosen by kind.
 */
public final class StringThunk implements Function0
{
    public final int kind;
    public final String text;
    
    public StringThunk(final String text, final int kind) {
        this.kind = kind;
        this.text = text;
    }
    
    @Override
    public final Object invoke() {
        // Cases 0 to 28 are fixed; any other kind, including negatives, reaches
        // BrazeNotificationUtils.h.
        switch (this.kind) {
            case 0: {
                return n_2.d(this.text);
            }
            case 1: {
                return r_2.b(this.text);
            }
            case 2: {
                return v0_2.b(this.text);
            }
            case 3: {
                return w_2.b(this.text);
            }
            case 4: {
                return w_2.d(this.text);
            }
            case 5: {
                return x_2.a(this.text);
            }
            case 6: {
                return y0_2.b(this.text);
            }
            case 7: {
                return InAppMessageHtmlBase.o(this.text);
            }
            case 8: {
                return b_2.a(this.text);
            }
            case 9: {
                return BrazeProperties.e(this.text);
            }
            case 10: {
                // Six consecutive kinds, 10 to 15, all target the same outgoing event helper class
                // with different methods.
                return a_2.j(this.text);
            }
            case 11: {
                return a_2.d(this.text);
            }
            case 12: {
                return a_2.f(this.text);
            }
            case 13: {
                return a_2.h(this.text);
            }
            case 14: {
                return a_2.l(this.text);
            }
            case 15: {
                return a_2.b(this.text);
            }
            case 16: {
                // Kinds 16 to 24 all go to the messaging service companion.
                return BrazeFirebaseMessagingService.Companion.o(this.text);
            }
            case 17: {
                return BrazeFirebaseMessagingService.Companion.m(this.text);
            }
            case 18: {
                return BrazeFirebaseMessagingService.Companion.j(this.text);
            }
            case 19: {
                return BrazeFirebaseMessagingService.Companion.f(this.text);
            }
            case 20: {
                return BrazeFirebaseMessagingService.Companion.l(this.text);
            }
            case 21: {
                return BrazeFirebaseMessagingService.Companion.n(this.text);
            }
            case 22: {
                return BrazeFirebaseMessagingService.Companion.h(this.text);
            }
            case 23: {
                return BrazeFirebaseMessagingService.Companion.c(this.text);
            }
            case 24: {
                return BrazeFirebaseMessagingService.Companion.e(this.text);
            }
            case 25: {
                return BrazeNotificationActionUtils.k(this.text);
            }
            case 26: {
                return BrazeNotificationActionUtils.j(this.text);
            }
            case 27: {
                // Called through a null Companion reference, so it works only if n is static; an
                // instance member would throw NullPointerException.
                return ((BrazeNotificationStyleFactory.Companion) null).n(this.text);
            }
            case 28: {
                return BrazeNotificationUtils.C(this.text);
            }
            default: {
                return BrazeNotificationUtils.h(this.text);
            }
        }
    }
}
