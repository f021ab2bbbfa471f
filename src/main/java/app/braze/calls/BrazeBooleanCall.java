package app.braze.calls;

import com.braze.Braze;
import com.braze.images.DefaultBrazeImageLoader;
import com.braze.managers.BrazeGeofenceManager;
import com.braze.storage.t0_2;
import com.braze.storage.v2_2;
import com.braze.ui.inappmessage.InAppMessageManagerBase;

import kotlin.jvm.functions.Function0;

/**
 * Packs one boolean with an opcode so a single class can stand in for ten different no-arg
 * lambdas. The opcode picks the target at invoke time, not at construction.
 */
public final class BrazeBooleanCall implements Function0 {
    public final int $opcode;
    public final boolean arg$flag;

    public BrazeBooleanCall(boolean flag, int opcode) {
        this.$opcode = opcode;
        this.arg$flag = flag;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Any opcode outside 0..8, including negatives, falls to the default branch rather than
        // failing, so a bad opcode silently calls InAppMessageManagerBase.b.
        switch (this.$opcode) {
            case 0:
                return Braze.g(this.arg$flag);
            case 1:
                return Braze.E0(this.arg$flag);
            case 2:
                return Braze.C0(this.arg$flag);
            case 3:
                return Braze.Companion.c(this.arg$flag);
            case 4:
                return DefaultBrazeImageLoader.l(this.arg$flag);
            case 5:
                return BrazeGeofenceManager.d(this.arg$flag);
            case 6:
                return BrazeGeofenceManager.x(this.arg$flag);
            case 7:
                return t0_2.a(this.arg$flag);
            case 8:
                return v2_2.a(this.arg$flag);
            default:
                return InAppMessageManagerBase.b(this.arg$flag);
        }
    }
}
