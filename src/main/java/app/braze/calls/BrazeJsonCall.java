package app.braze.calls;

import com.braze.Braze;
import com.braze.enums.CardKey;
import com.braze.managers.c1_2;
import com.braze.storage.n3_2;

import kotlin.jvm.functions.Function0;

import org.json.JSONObject;

/**
 * Dispatches one JSONObject to 25 parsers or handlers by opcode. The object is passed as stored,
 * so a target that mutates it affects the caller's copy.
 */
public final class BrazeJsonCall implements Function0 {
    public final JSONObject arg$json;
    public final int $opcode;

    public BrazeJsonCall(JSONObject json, int opcode) {
        this.$opcode = opcode;
        this.arg$json = json;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.$opcode) {
            case 0:
                return Braze.t(this.arg$json);
            case 1:
                return com.braze.communication.dust.i_2.a(this.arg$json);
            case 2:
                // Calls a through a null CardKey.Companion reference. This works only because a is
                // static on the JVM; an instance method here would throw NullPointerException.
                return ((CardKey.Companion) null).a(this.arg$json);
            case 3:
                return c1_2.a(this.arg$json);
            case 4:
                return com.braze.models.a_2.b(this.arg$json);
            case 5:
                return com.braze.models.dust.e_2.b(this.arg$json);
            case 6:
                return com.braze.models.response.g_2.a(this.arg$json);
            case 7:
                return com.braze.models.response.g_2.b(this.arg$json);
            case 8:
                return com.braze.models.response.m_2.k(this.arg$json);
            case 9:
                // The key string is fixed here, so every case-9 call passes the same name along
                // with the JSON.
                return n3_2.a("ab_install_attribution", this.arg$json);
            case 10:
                return com.braze.storage.p_2.b(this.arg$json);
            case 11:
                return com.braze.storage.p_2.c(this.arg$json);
            case 12:
                return com.braze.storage.p_2.d(this.arg$json);
            case 13:
                return com.braze.storage.p_2.e(this.arg$json);
            case 14:
                return com.braze.support.d_2.d(this.arg$json);
            case 15:
                return com.braze.support.n_2.b(this.arg$json);
            case 16:
                return com.braze.support.o_2.b(this.arg$json);
            case 17:
                return com.braze.support.o_2.a(this.arg$json);
            case 18:
                return com.braze.support.s_2.a(this.arg$json);
            case 19:
                return com.braze.support.s_2.b(this.arg$json);
            case 20:
                return com.braze.support.s_2.c(this.arg$json);
            case 21:
                return com.braze.triggers.actions.c_2.a(this.arg$json);
            case 22:
                return com.braze.triggers.actions.f_2.a(this.arg$json);
            case 23:
                return com.braze.triggers.utils.c_2.b(this.arg$json);
            // Opcodes above 23 or below 0 all reach triggers.utils.c_2.a, the counterpart of case
            // 23's b.
            default:
                return com.braze.triggers.utils.c_2.a(this.arg$json);
        }
    }
}
