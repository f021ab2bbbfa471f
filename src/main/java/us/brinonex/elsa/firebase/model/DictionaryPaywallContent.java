package us.brinonex.elsa.firebase.model;

import com.google.gson.annotations.SerializedName;

public class DictionaryPaywallContent {
    @SerializedName("lang")
    private final String lang;
    @SerializedName("banner")
    private final String banner;
    @SerializedName("popup_title")
    private final String popupTitle;
    /**
     * The JSON key "popup_message" feeds popupSubtitle and getPopupSubtitleText, so the names do
     * not match.
     */
    @SerializedName("popup_message")
    private final String popupSubtitle;
    @SerializedName("popup_continue")
    private final String popupContinue;
    @SerializedName("popup_cancel")
    private final String popupCancel;

    public DictionaryPaywallContent(String lang, String banner, String popupTitle, String popupSubtitle, String popupContinue, String popupCancel) {
        this.lang = lang;
        this.banner = banner;
        this.popupTitle = popupTitle;
        this.popupSubtitle = popupSubtitle;
        this.popupContinue = popupContinue;
        this.popupCancel = popupCancel;
    }

    public String getBannerText() {
        return banner;
    }

    public String getLang() {
        return lang;
    }

    public String getPopupCancelButtonText() {
        return popupCancel;
    }

    public String getPopupContinueButtonText() {
        return popupContinue;
    }

    public String getPopupSubtitleText() {
        return popupSubtitle;
    }

    public String getPopupTitleText() {
        return popupTitle;
    }
}
