package app.braze.calls;

import android.graphics.BitmapFactory;

import com.braze.BrazeUser;
import com.braze.enums.Month;
import com.braze.support.BrazeImageUtils;

import kotlin.jvm.functions.Function0;

/**
 * The three-argument constructor fixes selector 0, so its payload is always a Month; with the
 * general constructor the payload type must match the selector or the cast throws
 * ClassCastException.
 */
public final class ImageOrRequestCall implements Function0 {

    public final Object payload;
    public final int width;
    public final int height;
    public final int selector;

    public ImageOrRequestCall(int width, Month payload, int height) {
        super();
        selector = 0;
        this.width = width;
        this.payload = payload;
        this.height = height;
    }

    public ImageOrRequestCall(Object payload, int width, int height, int selector) {
        super();
        this.selector = selector;
        this.payload = payload;
        this.width = width;
        this.height = height;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 1: return com.braze.requests.util.b_2.a((com.braze.requests.util.b_2) this.payload, this.width, this.height);

            case 0: return BrazeUser.y(this.width, (Month) this.payload, this.height);

            // Any selector besides 0 and 1 requires BitmapFactory.Options as the payload.
            default: return BrazeImageUtils.r((BitmapFactory.Options) this.payload, this.width, this.height);
        }
    }
}
