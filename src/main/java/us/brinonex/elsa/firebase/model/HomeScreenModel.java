package us.brinonex.elsa.firebase.model;

import com.google.gson.annotations.SerializedName;

/**
 * The "banner" key holds the banner background color as a raw string. Its format is not checked
 * here.
 */
public class HomeScreenModel {
    @SerializedName("img")
    private final String backgroundImageUrl;

    @SerializedName("banner")
    private final String bannerBackgroundColor;

    public HomeScreenModel(String backgroundImageUrl, String bannerBackgroundColor) {
        this.backgroundImageUrl = backgroundImageUrl;
        this.bannerBackgroundColor = bannerBackgroundColor;
    }

    public String getBackGroundImageUrl() {
        return backgroundImageUrl;
    }

    public String getBannerBackgroundColor() {
        return bannerBackgroundColor;
    }
}
