package us.brinonex.elsa.firebase.model;

import com.google.gson.annotations.SerializedName;

public class OneTimeOfferText {
    @SerializedName("lang")
    private final String lang;
    @SerializedName("title_text")
    private final String titleText;
    @SerializedName("subtitle_text")
    private final String subTitleText;
    @SerializedName("button_text")
    private final String buttonText;
    @SerializedName("benefit_text")
    private final String benefitText;
    @SerializedName("button_under_text")
    private final String buttonUnderText;

    /**
     * Parameter order differs from the field order: benefitText comes before buttonText, so check
     * the positions when calling.
     */
    public OneTimeOfferText(String lang, String titleText, String subTitleText, String benefitText, String buttonText, String buttonUnderText) {
        this.lang = lang;
        this.titleText = titleText;
        this.subTitleText = subTitleText;
        this.buttonText = buttonText;
        this.benefitText = benefitText;
        this.buttonUnderText = buttonUnderText;
    }

    public String getBenefitText() {
        return benefitText;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getButtonUnderText() {
        return buttonUnderText;
    }

    public String getLang() {
        return lang;
    }

    public String getSubTitleText() {
        return subTitleText;
    }

    public String getTitleText() {
        return titleText;
    }
}
