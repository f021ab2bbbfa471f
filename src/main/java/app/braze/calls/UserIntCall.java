package app.braze.calls;

import com.braze.BrazeUser;
import com.braze.support.BrazeFileUtils;

import kotlin.jvm.functions.Function0;

/**
 * The two-argument constructor fixes selector at 2, which reaches the default branch and
 * BrazeFileUtils.d.
 */
public final class UserIntCall implements Function0 {

    public final int count;
    public final String text;
    public final int selector;

    public UserIntCall(int count, String text) {
        super();
        selector = 2;
        this.count = count;
        this.text = text;
    }

    public UserIntCall(String text, int count, int selector) {
        super();
        this.selector = selector;
        this.text = text;
        this.count = count;
    }

    @Override
    public final Object invoke() {
        // Only 0 and 1 are named; every other selector is handled by the file utility call.
        switch (selector) {
            case 1: return com.braze.models.outgoing.event.a_2.b(this.text, this.count);

            case 0: return BrazeUser.G(this.count, this.text);

            default: return BrazeFileUtils.d(this.count, this.text);
        }
    }
}
