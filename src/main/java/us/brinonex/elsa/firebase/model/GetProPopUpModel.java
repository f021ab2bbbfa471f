package us.brinonex.elsa.firebase.model;

import android.app.Activity;

import com.google.gson.annotations.SerializedName;

import us.brinonex.elsa.R;
import us.brinonex.elsa.screens.dialogs.PopupConfirmUnlockPro;
import us.brinonex.elsa.utils.LocaleHelper;

/**
 * Localized texts for the get pro popup. getDefault builds the bundled fallback.
 */
public class GetProPopUpModel {
    @SerializedName("lang")
    private final String language;

    @SerializedName("title_text")
    private final String title;

    @SerializedName("subtitle_text")
    private final String subtitle;

    @SerializedName("subtitle_text_highlighted")
    private final String subtitleHighlighted;

    @SerializedName("description")
    private final String description;

    @SerializedName("benefit1_text")
    private final String benefit1;

    @SerializedName("benefit2_text")
    private final String benefit2;

    @SerializedName("button_text")
    private final String buttonText;

    @SerializedName("button_link")
    private final String buttonLink;

    @SerializedName("button_under_text")
    private final String buttonUnderText;

    @SerializedName("background_url")
    private final String backgroundUrl;

    public GetProPopUpModel(String language, String title, String subtitle, String subtitleHighlighted, String description, String benefit1, String benefit2, String buttonText, String buttonLink, String buttonUnderText, String backgroundUrl) {
        this.language = language;
        this.title = title;
        this.subtitle = subtitle;
        this.subtitleHighlighted = subtitleHighlighted;
        this.description = description;
        this.benefit1 = benefit1;
        this.benefit2 = benefit2;
        this.buttonText = buttonText;
        this.buttonLink = buttonLink;
        this.buttonUnderText = buttonUnderText;
        this.backgroundUrl = backgroundUrl;
    }

    /**
     * FINISH_1_FREE_LESSON and FINISH_ALL_FREE_LESSON map to the key2 and key3 resources, and
     * subtitleHighlighted is always empty for them. Any other type falls through to the generic
     * upgrade texts after the switch.
     */
    public static GetProPopUpModel getDefault(Activity context, PopupConfirmUnlockPro.TYPE type) {
        switch (type) {
            case FINISH_1_FREE_LESSON:
                return new GetProPopUpModel(
                        LocaleHelper.getLanguage(context),
                        context.getString(R.string.get_pro_key2_title_text),
                        context.getString(R.string.get_pro_key2_subtitle_text),
                        "",
                        context.getString(R.string.get_pro_key2_description_text),
                        context.getString(R.string.get_pro_key2_benefit1_text),
                        context.getString(R.string.get_pro_key2_benefit2_text),
                        context.getString(R.string.get_pro_key2_button_text),
                        context.getString(R.string.get_pro_key2_button_link),
                        context.getString(R.string.get_pro_key2_button_under_text),
                        context.getString(R.string.get_pro_key2_background_url));

            case FINISH_ALL_FREE_LESSON:
                return new GetProPopUpModel(
                        LocaleHelper.getLanguage(context),
                        context.getString(R.string.get_pro_key3_title_text),
                        context.getString(R.string.get_pro_key3_subtitle_text),
                        "",
                        context.getString(R.string.get_pro_key3_description_text),
                        context.getString(R.string.get_pro_key3_benefit1_text),
                        context.getString(R.string.get_pro_key3_benefit2_text),
                        context.getString(R.string.get_pro_key3_button_text),
                        context.getString(R.string.get_pro_key3_button_link),
                        context.getString(R.string.get_pro_key3_button_under_text),
                        context.getString(R.string.get_pro_key3_background_url));
        }
        // The generic fallback leaves subtitle, description, button link, under-text and
        // background empty, so callers should treat "" as absent.
        return new GetProPopUpModel(LocaleHelper.getLanguage(context),
                context.getString(R.string.upgrade_to_pro_popup_title_text), "",
                "", "",
                context.getString(R.string.upgrade_to_pro_popup_benefit_1_text),
                context.getString(R.string.upgrade_to_pro_popup_benefit_2_text),
                context.getString(R.string.upgrade_to_pro_popup_button_text), "", "", "");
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

    public String getButtonLink() {
        return buttonLink;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getButtonUnderText() {
        return buttonUnderText;
    }

    public String getDescription() {
        return description;
    }

    public String getLanguage() {
        return language;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getSubtitleHighlighted() {
        return subtitleHighlighted;
    }

    public String getTitle() {
        return title;
    }
}
