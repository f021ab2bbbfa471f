package us.brinonex.elsa.firebase.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import us.brinonex.elsa.user.Language;

/**
 * Get pro screen config: localized texts plus the purchasable package list.
 */
public class GetProScreenModel {
    @SerializedName("lang")
    @Expose
    private final String language;

    @SerializedName("title_text")
    @Expose
    private final String title;

    @SerializedName("benefit1_text")
    @Expose
    private final String benefit1;

    @SerializedName("benefit2_text")
    @Expose
    private final String benefit2;

    @SerializedName("benefit3_text")
    @Expose
    private final String benefit3;

    @SerializedName("background_url")
    @Expose
    private final String backgroundUrl;

    @SerializedName("terms_text")
    @Expose
    private final String termsText;

    @SerializedName("items")
    @Expose
    private final List<PackageDetails> items;

    public GetProScreenModel(String language, String title, String benefit1, String benefit2, String benefit3, String backgroundUrl, String termsText, List<PackageDetails> items) {
        this.language = language;
        this.title = title;
        this.benefit1 = benefit1;
        this.benefit2 = benefit2;
        this.benefit3 = benefit3;
        this.backgroundUrl = backgroundUrl;
        this.termsText = termsText;
        this.items = items;
    }

    /**
     * Hardcoded English fallback used when the remote config is missing. A new list is built on
     * every call, so callers may change it.
     */
    public static GetProScreenModel getDefault() {
        List<PackageDetails> getProScreenPackages = new ArrayList<>();
        // The IDs "one_month", "three_months" and "one_year" presumably must match the store
        // package IDs. The last argument marks the yearly plan with "Super Saving".
        getProScreenPackages.add(new PackageDetails("one_month", "1 Month",
                "Billed monthly", "", ""));
        getProScreenPackages.add(new PackageDetails("three_months", "3 Months",
                "Billed quarterly", "", ""));
        getProScreenPackages.add(new PackageDetails("one_year", "1 Year",
                "Billed yearly", "", "Super Saving"));

        GetProScreenModel getProScreenModel = new GetProScreenModel(Language.ENGLISH.getLanguageCode(),
                "Unlock Lingo PRO to get unlimited access to all lessons",
                "1200+ lessons on exclusive topics",
                "Dictionary with videos on how to pronounce popular words",
                "Frequently updated content",
                "https://content-media.app.example/_extras_/UNLOCK/unlock_bg@3x.jpg",
                "Yearly subscription automatically renews each year, quarterly subscription automatically renews every 3 months, and monthly subscriptions automatically renews each month. Cancel anytime in Subscriptions on Google Play.",
                getProScreenPackages
        );

        return getProScreenModel;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public String getBenefit1() {
        return benefit1;
    }

    public String getBenefit2() {
        return benefit2;
    }

    public String getBenefit3() {
        return benefit3;
    }

    public List<PackageDetails> getItems() {
        return items;
    }

    public String getLanguage() {
        return language;
    }

    public String getTermsText() {
        return termsText;
    }

    public String getTitle() {
        return title;
    }
}
