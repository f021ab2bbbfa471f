package app.storage.callbacks;

import com.braze.storage.w1_2;
import com.braze.storage.x0_2;
import com.braze.support.BrazeFileUtils;
import com.braze.support.BrazeImageUtils;
import com.braze.support.BrazeLogger;
import com.braze.support.DateTimeUtils;
import com.braze.support.IntentUtils;
import com.braze.support.JsonUtils;
import com.braze.support.PermissionUtils;
import com.braze.support.ReflectionUtils;

import kotlin.jvm.functions.Function0;

/**
 * Argument-free deferred call. Selectors 0–3 go to storage classes. Selectors 4–28 go to support
 * utilities, grouped by class: BrazeFileUtils 4–7, BrazeImageUtils 8–13, BrazeLogger 14,
 * DateTimeUtils 15–16, IntentUtils 17, JsonUtils 18–20, PermissionUtils 21–28.
 */
public final class UtilsFunction implements Function0 {
    public final int selector;

    public UtilsFunction(int i) {
        this.selector = i;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.selector) {
            case 0:
                return w1_2.a();
            case 1:
                return w1_2.b();
            case 2:
                return w1_2.d();
            case 3:
                return x0_2.a();
            case 4:
                return BrazeFileUtils.e();
            case 5:
                return BrazeFileUtils.h();
            case 6:
                return BrazeFileUtils.f();
            case 7:
                return BrazeFileUtils.i();
            case 8:
                return BrazeImageUtils.w();
            case 9:
                return BrazeImageUtils.n();
            case 10:
                return BrazeImageUtils.u();
            case 11:
                return BrazeImageUtils.o();
            case 12:
                return BrazeImageUtils.e();
            case 13:
                return BrazeImageUtils.a();
            case 14:
                return BrazeLogger.c();
            case 15:
                return DateTimeUtils.a();
            case 16:
                return DateTimeUtils.c();
            case 17:
                return IntentUtils.a();
            case 18:
                return JsonUtils.f();
            case 19:
                return JsonUtils.b();
            case 20:
                return JsonUtils.e();
            case 21:
                return PermissionUtils.i();
            case 22:
                return PermissionUtils.j();
            case 23:
                return PermissionUtils.g();
            case 24:
                return PermissionUtils.c();
            case 25:
                return PermissionUtils.l();
            case 26:
                return PermissionUtils.a();
            case 27:
                return PermissionUtils.e();
            case 28:
                return PermissionUtils.k();
            // Reached by 29 and by any value outside 0–28, so an unknown selector calls
            // ReflectionUtils.d instead of failing.
            default:
                return ReflectionUtils.d();
        }
    }
}
