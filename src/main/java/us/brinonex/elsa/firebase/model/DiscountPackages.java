package us.brinonex.elsa.firebase.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Discount setup: a type string, the package IDs it applies to, and localized texts.
 */
public class DiscountPackages {
    // DiscountPackageType
    @SerializedName("type")
    private final String type;

    // Package IDs
    @SerializedName("packages")
    private final List<String> packages;

    @SerializedName("content")
    private final List<DiscountContent> content;

    /**
     * Timer bounds and percentage are kept as raw strings. Nothing here parses or checks them.
     */
    @SerializedName("start_timer")
    private final String startTimer;

    @SerializedName("end_timer")
    private final String endTimer;

    @SerializedName("percentage")
    private final String percentage;

    /**
     * False when the key is absent.
     */
    @SerializedName("timer")
    private final boolean timer;

    public DiscountPackages(String type, List<String> packages, List<DiscountContent> content, String startTimer, String endTimer, String percentage, boolean timer) {
        this.type = type;
        this.packages = packages;
        this.content = content;
        this.startTimer = startTimer;
        this.endTimer = endTimer;
        this.percentage = percentage;
        this.timer = timer;
    }

    public List<DiscountContent> getDiscounts() {
        return content;
    }

    public String getEndTimer() {
        return endTimer;
    }

    public List<String> getPackages() {
        return packages;
    }

    public String getPercentage() {
        return percentage;
    }

    public String getStartTimer() {
        return startTimer;
    }

    public String getType() {
        return type;
    }

    public boolean isTimer() {
        return timer;
    }
}
