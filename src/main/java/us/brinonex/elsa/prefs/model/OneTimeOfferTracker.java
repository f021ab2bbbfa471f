package us.brinonex.elsa.prefs.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts exits and per-offer shows, keyed by JSON names exit_count and offer_shown_count.
 */
public class OneTimeOfferTracker {
    @SerializedName("exit_count")
    private final int exitCount;

    @SerializedName("offer_shown_count")
    private final Map<String, Integer> offerShownCount;

    /**
     * The map is stored as given, so callers update counts by mutating it.
     */
    public OneTimeOfferTracker(int exitCount, Map<String, Integer> offerShownCount) {
        this.exitCount = exitCount;
        this.offerShownCount = offerShownCount;
    }

    public static OneTimeOfferTracker getDefault() {
        return new OneTimeOfferTracker(0, new HashMap<>());
    }

    public int getExitCount() {
        return exitCount;
    }

    public Map<String, Integer> getOfferShownCount() {
        return offerShownCount;
    }
}
