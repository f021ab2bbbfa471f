package app.storage.callbacks;

import com.braze.storage.ContentCardsDataStoreProvider$Companion;
import com.braze.storage.DataStoreProvider;
import com.braze.storage.EventDuplicationValidatorDataStoreProvider$Companion;
import com.braze.storage.FeatureFlagsDataStoreProvider$Companion;
import com.braze.storage.PushDeliveryDataStoreProvider$Companion;
import com.braze.storage.PushMaxDataStoreProvider$Companion;
import com.braze.storage.SdkMetadataDataStoreProvider$Companion;
import com.braze.storage.ServerConfigDataStoreProvider$Companion;
import com.braze.storage.SessionStorageDataStoreProvider$Companion;
import com.braze.storage.TriggerDataStoreProvider$Companion;

import kotlin.jvm.functions.Function0;

/**
 * Deferred, argument-free call into one provider companion, chosen by the selector fixed at
 * construction. Each invoke repeats the call and nothing is cached.
 */
public final class DataStoreCompanionFunction implements Function0 {
    public final int selector;

    public DataStoreCompanionFunction(int i) {
        this.selector = i;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Selector numbers are positional, and callers pass them to the constructor, so inserting
        // or renumbering a case silently redirects existing callers. Cases are grouped by
        // provider: 0–3 ContentCards, 4–5 DataStoreProvider, 6–7 EventDuplicationValidator, 8–13
        // FeatureFlags, 14–15 PushDelivery, 16–17 PushMax, 18–20 SdkMetadata, 21–24 ServerConfig,
        // 25–26 SessionStorage, 27 onward Trigger.
        switch (this.selector) {
            case 0:
                return ContentCardsDataStoreProvider$Companion.f();
            case 1:
                return ContentCardsDataStoreProvider$Companion.e();
            case 2:
                return ContentCardsDataStoreProvider$Companion.c();
            case 3:
                return ContentCardsDataStoreProvider$Companion.d();
            case 4:
                return DataStoreProvider.k();
            case 5:
                return ((DataStoreProvider.Companion) null).c();
            case 6:
                return EventDuplicationValidatorDataStoreProvider$Companion.b();
            case 7:
                return EventDuplicationValidatorDataStoreProvider$Companion.a();
            case 8:
                return FeatureFlagsDataStoreProvider$Companion.h();
            case 9:
                return FeatureFlagsDataStoreProvider$Companion.a();
            case 10:
                return FeatureFlagsDataStoreProvider$Companion.d();
            case 11:
                return FeatureFlagsDataStoreProvider$Companion.e();
            case 12:
                return FeatureFlagsDataStoreProvider$Companion.j();
            case 13:
                return FeatureFlagsDataStoreProvider$Companion.c();
            case 14:
                return PushDeliveryDataStoreProvider$Companion.a();
            case 15:
                return PushDeliveryDataStoreProvider$Companion.c();
            case 16:
                return PushMaxDataStoreProvider$Companion.b();
            case 17:
                return PushMaxDataStoreProvider$Companion.d();
            case 18:
                return SdkMetadataDataStoreProvider$Companion.d();
            case 19:
                return SdkMetadataDataStoreProvider$Companion.a();
            case 20:
                return SdkMetadataDataStoreProvider$Companion.c();
            case 21:
                return ServerConfigDataStoreProvider$Companion.b();
            case 22:
                return ServerConfigDataStoreProvider$Companion.a();
            case 23:
                return ServerConfigDataStoreProvider$Companion.d();
            case 24:
                return ServerConfigDataStoreProvider$Companion.e();
            case 25:
                return SessionStorageDataStoreProvider$Companion.d();
            case 26:
                return SessionStorageDataStoreProvider$Companion.b();
            case 27:
                return TriggerDataStoreProvider$Companion.e();
            case 28:
                return TriggerDataStoreProvider$Companion.i();
            // Reached by 29 and by any value outside 0–28, including negatives.
            default:
                return TriggerDataStoreProvider$Companion.h();
        }
    }
}
