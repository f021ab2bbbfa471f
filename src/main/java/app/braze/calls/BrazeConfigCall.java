package app.braze.calls;

import com.braze.Braze;
import com.braze.configuration.BrazeConfig;
import com.braze.configuration.RuntimeAppConfigurationProvider;

import kotlin.jvm.functions.Function0;

/**
 * Wraps one BrazeConfig; opcode 0 calls Braze.q1 and every other value calls
 * RuntimeAppConfigurationProvider.a.
 */
public final class BrazeConfigCall implements Function0 {
    public final BrazeConfig arg$config;
    public final int $opcode;

    public BrazeConfigCall(BrazeConfig brazeConfig, int opcode) {
        this.$opcode = opcode;
        this.arg$config = brazeConfig;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.$opcode) {
            case 0:
                return Braze.q1(this.arg$config);
            default:
                return RuntimeAppConfigurationProvider.a(this.arg$config);
        }
    }
}
