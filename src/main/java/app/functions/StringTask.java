package app.functions;

import com.braze.push.BrazeNotificationUtils;
import com.braze.push.BrazePushReceiver;
import com.braze.requests.m_2;
import com.braze.storage.BannersDataStoreProvider$Companion;
import com.braze.storage.ContentCardsDataStoreProvider$Companion;
import com.braze.storage.DataStoreProvider;
import com.braze.storage.FeatureFlagsDataStoreProvider$Companion;
import com.braze.storage.SessionStorageDataStoreProvider$Companion;
import com.braze.storage.TriggerDataStoreProvider$Companion;
import com.braze.storage.a0_2;
import com.braze.storage.a2_2;
import com.braze.storage.b1_2;

import kotlin.jvm.functions.Function0;

/**
 * Binds one string to one of thirty calls chosen by selector, so the lookup is deferred until
 * invoke() is called.
 */
public final class StringTask implements Function0 {
    public final int selector;
    public final String value;

    public StringTask(String str, int i) {
        this.selector = i;
        this.value = str;
    }

    @Override
    public final Object invoke() {
        // Selectors 0 to 7 go to the push classes, 8 to 10 to request helpers, and 11 to 28 to the
        // storage providers. Any selector outside 0 to 28 runs the default branch. The value is
        // passed through unchanged and is not checked for null here, so whatever each target does
        // with null or empty strings still applies. Keep the case numbers stable, because each
        // selector is fixed when an instance is built.
        switch (selector) {
            case 0:
                return BrazeNotificationUtils.R(value);
            case 1:
                return BrazeNotificationUtils.e(value);
            case 2:
                return BrazeNotificationUtils.k(value);
            case 3:
                return BrazeNotificationUtils.x(value);
            case 4:
                return BrazeNotificationUtils.I(value);
            case 5:
                return BrazePushReceiver.Companion.p(value);
            case 6:
                return BrazePushReceiver.Companion.g(value);
            case 7:
                return BrazePushReceiver.Companion.l(value);
            case 8:
                return com.braze.requests.b_2.a(value);
            case 9:
                return com.braze.requests.e_2.a(value);
            case 10:
                return m_2.b(value);
            case 11:
                return BannersDataStoreProvider$Companion.h(value);
            case 12:
                return ContentCardsDataStoreProvider$Companion.b(value);
            case 13:
                return DataStoreProvider.b(value);
            case 14:
                return DataStoreProvider.d(value);
            case 15:
                return DataStoreProvider.j(value);
            case 16:
                return FeatureFlagsDataStoreProvider$Companion.f(value);
            case 17:
                return FeatureFlagsDataStoreProvider$Companion.i(value);
            case 18:
                return SessionStorageDataStoreProvider$Companion.a(value);
            case 19:
                return TriggerDataStoreProvider$Companion.b(value);
            case 20:
                return TriggerDataStoreProvider$Companion.f(value);
            case 21:
                return a0_2.a(value);
            case 22:
                return a2_2.f(value);
            case 23:
                return a2_2.d(value);
            case 24:
                return a2_2.e(value);
            case 25:
                return a2_2.a(value);
            case 26:
                return a2_2.b(value);
            case 27:
                return a2_2.c(value);
            case 28:
                return b1_2.a(value);
            default:
                return b1_2.b(value);
        }
    }
}
