package us.brinonex.elsa.firebase.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One-time offer for a single package, with per-language texts.
 */
public class OneTimeOffer {
    @SerializedName("package")
    private final String offerPackage;
    @SerializedName("package_title")
    private final String packageTitle;
    /**
     * The count list is kept as given, and nothing here checks its length or values.
     */
    @SerializedName("count")
    private final List<Integer> count;
    @SerializedName("package_text")
    private final List<OneTimeOfferText> texts;

    public OneTimeOffer(String offerPackage, String packageTitle, List<Integer> count, List<OneTimeOfferText> texts) {
        this.offerPackage = offerPackage;
        this.packageTitle = packageTitle;
        this.count = count;
        this.texts = texts;
    }

    public List<Integer> getCount() {
        return count;
    }

    public String getOfferPackage() {
        return offerPackage;
    }

    public String getPackageTitle() {
        return packageTitle;
    }

    public List<OneTimeOfferText> getTexts() {
        return texts;
    }
}
