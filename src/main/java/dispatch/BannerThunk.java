package dispatch;

import com.braze.models.Banner;

import kotlin.jvm.functions.Function0;

/**
 * Passes the held banner to one of three j_2 helpers.
 */
public final class BannerThunk implements Function0 {
    public final Banner banner;
    public final int kind;

    public BannerThunk(Banner banner, int i) {
        this.kind = i;
        this.banner = banner;
    }

    @Override
    public final Object invoke() {
        // Any kind other than 0 and 1 calls c.
        switch (kind) {
            case 0:
                return com.braze.managers.j_2.b(this.banner);
            case 1:
                return com.braze.managers.j_2.a(this.banner);
            default:
                return com.braze.managers.j_2.c(this.banner);
        }
    }
}
