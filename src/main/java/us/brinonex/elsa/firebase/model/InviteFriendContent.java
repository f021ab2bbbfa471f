package us.brinonex.elsa.firebase.model;

import com.google.gson.annotations.SerializedName;

/**
 * Localized texts for the invite friend feature. They cover the screen, the share message and the
 * success popup.
 */
public class InviteFriendContent {
    @SerializedName("lang")
    private final String lang;

    // Invite Friend Screen Messages
    @SerializedName("screen_benefit_free_text")
    private final String screenBenefitFreeText;

    @SerializedName("screen_benefit_pro_text")
    private final String screenBenefitProText;

    @SerializedName("screen_status_box_text")
    private final String screenStatusBoxText;

    @SerializedName("screen_button_free_text")
    private final String screenButtonFreeText;

    @SerializedName("screen_button_pro_text")
    private final String screenButtonProText;

    // Sharing Message
    @SerializedName("sharing_subject")
    private final String sharingSubject;

    @SerializedName("sharing_body")
    private final String sharingBody;

    // Popup messages
    @SerializedName("popup_title_text")
    private final String popupTitleText;

    /**
     * The popup has separate messages for signup, free and pro users.
     */
    @SerializedName("popup_message_signup_text")
    private final String popupMessageSignupText;

    @SerializedName("popup_message_free_text")
    private final String popupMessageFreeText;

    @SerializedName("popup_message_pro_text")
    private final String popupMessageProText;

    @SerializedName("popup_button_free_text")
    private final String popupButtonFreeText;

    @SerializedName("popup_button_pro_text")
    private final String popupButtonProText;

    public InviteFriendContent(String lang, String screenBenefitFreeText, String screenBenefitProText, String screenStatusBoxText, String screenButtonFreeText, String screenButtonProText, String sharingSubject, String sharingBody, String popupTitleText, String popupMessageSignupText, String popupMessageFreeText, String popupMessageProText, String popupButtonFreeText, String popupButtonProText) {
        this.lang = lang;
        this.screenBenefitFreeText = screenBenefitFreeText;
        this.screenBenefitProText = screenBenefitProText;
        this.screenStatusBoxText = screenStatusBoxText;
        this.screenButtonFreeText = screenButtonFreeText;
        this.screenButtonProText = screenButtonProText;
        this.sharingSubject = sharingSubject;
        this.sharingBody = sharingBody;
        this.popupTitleText = popupTitleText;
        this.popupMessageSignupText = popupMessageSignupText;
        this.popupMessageFreeText = popupMessageFreeText;
        this.popupMessageProText = popupMessageProText;
        this.popupButtonFreeText = popupButtonFreeText;
        this.popupButtonProText = popupButtonProText;
    }

    public String getLang() {
        return lang;
    }

    public String getPopupButtonFreeText() {
        return popupButtonFreeText;
    }

    public String getPopupButtonProText() {
        return popupButtonProText;
    }

    public String getPopupMessageFreeText() {
        return popupMessageFreeText;
    }

    public String getPopupMessageProText() {
        return popupMessageProText;
    }

    public String getPopupMessageSignupText() {
        return popupMessageSignupText;
    }

    public String getPopupTitleText() {
        return popupTitleText;
    }

    public String getScreenBenefitFreeText() {
        return screenBenefitFreeText;
    }

    public String getScreenBenefitProText() {
        return screenBenefitProText;
    }

    public String getScreenButtonFreeText() {
        return screenButtonFreeText;
    }

    public String getScreenButtonProText() {
        return screenButtonProText;
    }

    public String getScreenStatusBoxText() {
        return screenStatusBoxText;
    }

    public String getSharingBody() {
        return sharingBody;
    }

    public String getSharingSubject() {
        return sharingSubject;
    }
}
