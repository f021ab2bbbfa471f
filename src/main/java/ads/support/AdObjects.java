package ads.support;

import android.adservices.common.AdData;
import android.adservices.common.AdSelectionSignals;
import android.adservices.common.AdTechIdentifier;
import android.adservices.customaudience.CustomAudience;
import android.adservices.customaudience.JoinCustomAudienceRequest;
import android.adservices.customaudience.TrustedBiddingData;

/**
 * Static factories for ad-services builders and fixed values; the class is abstract so it is never
 * instantiated.
 */
public abstract class AdObjects {
    // Intentionally empty.
    public static void doNothing() {
    }

    // Intentionally empty.
    public static void idle() {
    }

    // Intentionally empty.
    public static void skip() {
    }

    public static AdData.Builder newAdDataBuilder() {
        return new AdData.Builder();
    }

    public static AdData.Builder withNonRealAdMetadata(AdData.Builder builder) {
        // The metadata string uses single quotes, so it is not strict JSON; readers must accept
        // that form.
        return builder.setMetadata("{'isRealAd': false}");
    }

    public static AdSelectionSignals emptySelectionSignals() {
        // An empty JSON object, used where selection signals are required but carry nothing.
        return AdSelectionSignals.fromString("{}");
    }

    public static AdTechIdentifier facebookAdTechId() {
        // The identifier is built from a bare domain with no scheme.
        return AdTechIdentifier.fromString("facebook.com");
    }

    public static CustomAudience.Builder newCustomAudienceBuilder() {
        return new CustomAudience.Builder();
    }

    public static JoinCustomAudienceRequest.Builder newJoinRequestBuilder() {
        return new JoinCustomAudienceRequest.Builder();
    }

    public static TrustedBiddingData.Builder newTrustedBiddingDataBuilder() {
        return new TrustedBiddingData.Builder();
    }

    // Intentionally empty.
    public static void noOp() {
    }
}
