package us.brinonex.elsa.screens.dialogs;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.brinonex.elsa.R;
import us.brinonex.elsa.analytics.AnalyticsEvent;
import us.brinonex.elsa.analytics.AnalyticsTracker;
import us.brinonex.elsa.content.holder.ContentHolder;
import us.brinonex.elsa.firebase.model.FirebaseJsonUtil;
import us.brinonex.elsa.firebase.model.GetProPopUpModel;
import us.brinonex.elsa.firebase.model.GetProPopupKey2Content;
import us.brinonex.elsa.firebase.model.GetProPopupKey2Model;
import us.brinonex.elsa.firebase.model.Key1Content;
import us.brinonex.elsa.firebase.model.Key1Package;
import us.brinonex.elsa.firebase.model.Key1V2PopupModel;
import us.brinonex.elsa.firebase.model.Key1V3PopupModel;
import us.brinonex.elsa.firebase.model.PersonDetail;
import us.brinonex.elsa.firebase.model.ProPopupBenefit;
import us.brinonex.elsa.firebase.model.UserAnswer;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.gson.GsonFactory;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.home.NonScrollListView;
import us.brinonex.elsa.screens.home.SeeOfferScreen;
import us.brinonex.elsa.screens.iap.UnlockElsaProScreen;
import us.brinonex.elsa.screens.login.SignInSignUpScreenActivity;
import us.brinonex.elsa.screens.widget.TopCropImageView;
import us.brinonex.elsa.user.Language;
import us.brinonex.elsa.user.UserLevelInfo;
import us.brinonex.elsa.utils.ListUtils;
import us.brinonex.elsa.utils.LocaleHelper;
import us.brinonex.elsa.utils.StringUtils;
import us.brinonex.elsa.utils.ViewUtils;

/**
 * Builds and shows the "unlock Pro" dialog. TYPE NORMAL uses the Key 1 layouts (v1, v2 or v3,
 * chosen by remote config), and the other types use the Key 2 or Key 3 layout. Only one dialog is
 * held at a time in the dialog field, and each show method overwrites it.
 */
public class PopupConfirmUnlockPro {

    private final ScreenBase screen;
    private final AnalyticsTracker analyticsTracker;
    private final String fromScreen;
    private AlertDialog dialog;
    private TextView titleView;
    private final ButtonPressListener buttonListener;
    private final boolean finishActivityOnCancel;
    private final TYPE type;

    public PopupConfirmUnlockPro(ScreenBase screen, AnalyticsTracker analyticsTracker, String fromScreen, ButtonPressListener buttonListener, TYPE type) {
        this(screen, analyticsTracker, fromScreen, false, buttonListener, type);
    }

    public PopupConfirmUnlockPro(ScreenBase screen, AnalyticsTracker analyticsTracker, String fromScreen, TYPE type) {
        this(screen, analyticsTracker, fromScreen, false, null, type);
    }

    /**
     * finishActivityOnCancel decides what a cancel tap does: true finishes the host screen, false
     * resumes it. buttonListener may be null, and every call on it is guarded.
     */
    public PopupConfirmUnlockPro(ScreenBase screen, AnalyticsTracker analyticsTracker, String fromScreen, boolean finishActivityOnCancel, ButtonPressListener buttonListener, TYPE type) {
        this.screen = screen;
        this.analyticsTracker = analyticsTracker;
        this.fromScreen = fromScreen;
        this.finishActivityOnCancel = finishActivityOnCancel;
        this.buttonListener = buttonListener;
        this.type = type;
    }

    /**
     * This is a no-op until a show method has created the dialog.
     */
    public void cancel() {
        if (dialog != null) {
            dialog.cancel();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Picks the Key 1 variant. The v3 config's version field is read first. Only when it says "v2"
     * is the v2 config loaded, and the version is then taken from the v2 model. If that model is
     * missing or has no version, version becomes "" and no popup is built.
     */
    public void showKey1ConfirmUnlockPro(String titleJsonWithLang, String campaign, String source) {
        FirebaseRemoteConfig remoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
        String key1v3json = "{\"version\":\"v3\",\"bg_image\":\"https://content-media.cdn.example/_extras_/bg/upgrade_background_image@3x.png\",\"title_text_color\":\"#000000\",\"content\":[{\"lang\":\"en\",\"title\":\"Special offer for Lumo Pro. Become fluent faster!\",\"packages\":[{\"banner_text\":\"Best Savings!\",\"button_text\":\"Purchase\",\"button_link\":\"https://www.offers.example/appspecial\",\"image\":\"https://content-media.cdn.example/_extras_/ot/c-images.jpg\",\"discount\":\"-20%\",\"description\":\"1-year voucher\",\"title\":\"LUMO PRO for 1 Year\"}],\"cancel_text\":\"Continue with limited plan\",\"benefit_header\":[\"FEATURES\",\"LIMITED\",\"PRO\"],\"benefits\":[{\"benefit_feature\":\"Lessons on popular topics\",\"benefit_free\":\"25\",\"benefit_pro\":\"2000+\"},{\"benefit_feature\":\"Custom learning plan\",\"benefit_free\":\"lock_icon\",\"benefit_pro\":\"check_icon\"},{\"benefit_feature\":\"Video lessons\",\"benefit_free\":\"lock_icon\",\"benefit_pro\":\"check_icon\"},{\"benefit_feature\":\"Real-life conversations\",\"benefit_free\":\"lock_icon\",\"benefit_pro\":\"check_icon\"}]}]}";
        // Without remote config, the built-in v3 JSON is used. When remote config exists but
        // returns an empty string, no built-in value is substituted here, so the model may be null
        // and version stays "".
        String config = remoteConfig != null ? remoteConfig.getString("get_pro_key1_info_android_v3") : key1v3json;
        Key1V3PopupModel key1V3Model = (Key1V3PopupModel) GsonFactory.fromJson("get_pro_key1_info_android_v3", config, Key1V3PopupModel.class);

        String version = "";
        if (key1V3Model != null && !StringUtils.isNullOrEmpty(key1V3Model.getVersion())) {
            version = key1V3Model.getVersion();
        }

        Key1V2PopupModel key1V2PopupModel = null;
        // If the v3 config reports "v2", this branch replaces it. The v2 config is a per-language
        // array resolved against the screen language.
        if (!StringUtils.isNullOrEmpty(version) && version.equals("v2")) {
            String key1V2Json = "[{\"lang\":\"en\",\"version\":\"v2\",\"person_info\":[{\"name\":\"Jane Doe\",\"image_url\":\"\",\"quote\":\"This app is really good. It changed my life\",\"designation\":\"Brand Manager P&G\"}],\"title_text\":\"You also get 80% off\",\"subtitle_text\":\"Today only\",\"button_text\":\"Get it now!\",\"button_above_text\":\"250,000 users upgraded to PRO in last 30 days!\",\"button_link\":\"https://www.offers.example/appspecial\",\"no_button_text\":\"No thanks\"},{\"lang\":\"vi\",\"version\":\"v2\",\"person_info\":[{\"name\":\"Jane Doe\",\"image_url\":\"\",\"quote\":\"This app is really good. It changed my life\",\"designation\":\"Brand Manager P&G\"}],\"title_text\":\"You also get 80% off\",\"subtitle_text\":\"Today only\",\"button_text\":\"Get it now!\",\"button_above_text\":\"250,000 users upgraded to PRO in last 30 days!\",\"button_link\":\"https://www.offers.example/appspecial\",\"no_button_text\":\"No thanks\"},{\"lang\":\"ja\",\"version\":\"v2\",\"person_info\":[{\"name\":\"Jane Doe\",\"image_url\":\"\",\"quote\":\"This app is really good. It changed my life\",\"designation\":\"Brand Manager P&G\"}],\"title_text\":\"You also get 80% off\",\"subtitle_text\":\"Today only\",\"button_text\":\"Get it now!\",\"button_above_text\":\"250,000 users upgraded to PRO in last 30 days!\",\"button_link\":\"https://www.offers.example/appspecial\",\"no_button_text\":\"No thanks\"}]";
            String key1V2Config = remoteConfig != null ? remoteConfig.getString("get_pro_key1_info_v2") : key1V2Json;
            key1V2PopupModel = getKey1V2Model("get_pro_key1_info_v2", key1V2Config);
            version = key1V2PopupModel != null && !StringUtils.isNullOrEmpty(key1V2PopupModel.getVersion()) ? key1V2PopupModel.getVersion() : "";
        }

        // A given title JSON always shows the v1 popup
        if (!StringUtils.isNullOrEmpty(titleJsonWithLang)) {
            // Passing the non-empty title JSON lets showV1Popup skip its remote config lookup.
            showV1Popup(titleJsonWithLang, campaign, source, remoteConfig);
        } else {
            switch (version) {
                case "v1":
                    showV1Popup(titleJsonWithLang, campaign, source, remoteConfig);
                    break;
                case "v2":
                    showV2Popup(campaign, source, key1V2PopupModel);
                    break;
                case "v3":
                    showKey1V3Popup(campaign, source, key1V3Model);
                    break;
                // An unknown or empty version builds no dialog. The guard below then skips the
                // show, unless a dialog from an earlier call is still held in the field.
                default:
                    break;
            }
        }

        // These window and touch settings are applied here and not in each variant, so all three
        // Key 1 layouts get the transparent background and ignore outside taps.
        if (dialog != null && screen != null) {
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                        Color.TRANSPARENT));
            }
            dialog.setCanceledOnTouchOutside(false);
            // Showing a dialog on a closed activity would throw, so the show is skipped in that
            // case.
            if (!screen.isActivityClosed()) {
                dialog.show();
            }
        }
    }

    /**
     * NORMAL always takes the Key 1 path with no title override, an empty campaign and source
     * "Organic".
     */
    public void showConfirmUnlockPro() {
        if (type == TYPE.NORMAL) {
            showKey1ConfirmUnlockPro("", "", "Organic");
        } else {
            showKey2Or3ConfirmUnlockPro();
        }
    }

    /**
     * Shared builder for Key 2 (FINISH_1_FREE_LESSON) and Key 3 (every other non-NORMAL type).
     * Both use the same layout. Key 2 gets dark title and description text; Key 3 gets white text
     * on its own background colour.
     */
    private void showKey2Or3ConfirmUnlockPro() {
        int defaultBg = R.drawable.pro_popup_key2_bg;
        String backgroundUrl = "";
        String title = "";
        String subtitle = "";
        String description = "";
        String benefit1 = "";
        String benefit2 = "";
        String buttonText = "";
        String buttonLink = "";
        String buttonUnderText = "";
        int bgColor = R.color.white;

        if (analyticsTracker != null) {
            analyticsTracker.recordEvent(AnalyticsEvent.UPGRADE_TO_PRO_POPUP_SEEN);
            // This method is only reached for non-NORMAL types, so the property is recorded as
            // true for both Key 2 and Key 3.
            analyticsTracker.setUserProperty("abtest flag_pro_popup_key23", type == TYPE.FINISH_1_FREE_LESSON || type == TYPE.FINISH_ALL_FREE_LESSON);
        }

        FirebaseRemoteConfig remoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
        if (type == TYPE.FINISH_1_FREE_LESSON) {
            String configKey2 = "[{\"lang\":\"en\",\"button_text\":\"See Offer\",\"button_link\":\"https://www.offers.example/appspecial\",\"button_under_text\":\"Skip\",\"benefit1_text\":\"Unlimited access to all lessons\",\"benefit2_text\":\"Weekly delivery of new lessons\",\"content\":[{\"title_text\":\"Discount\",\"subtitle_text\":\"80% OFF today\",\"description\":\"Upgrade now to access all PRO features\",\"background_url\":\"https://content-media.cdn.example/_extras_/pro_popup_key2_bg.png\",\"key\":\"default\"},{\"title_text\":\"The Perfect Companion For Engineers\",\"subtitle_text\":\"80% OFF today\",\"description\":\"INCREASED WORK PRODUCTIVITY!\",\"background_url\":\"https://content-media.cdn.example/_extras_/pro_popup_key2_bg.png\",\"key\":\"job-tech\"},{\"title_text\":\"Students love lumo!\",\"subtitle_text\":\"80% OFF today\",\"description\":\"IMPROVE EXAM RESULTS!\",\"background_url\":\"https://content-media.cdn.example/_extras_/pro_popup_key2_bg.png\",\"key\":\"job-student\"}]},{\"lang\":\"vi\",\"button_text\":\"Xem ưu đãi\",\"button_link\":\"https://www.offers.example/appspecial\",\"button_under_text\":\"Bỏ qua\",\"benefit1_text\":\"Truy cập không giới hạn toàn bộ bài học\",\"benefit2_text\":\"Nhận thêm bài học mới hàng tuần\",\"content\":[{\"title_text\":\"Giảm giá\",\"subtitle_text\":\"Giảm 80% hôm nay\",\"description\":\"Nâng cấp ngay để khám phá toàn bộ chức năng thú vị của Lumo\",\"background_url\":\"https://content-media.cdn.example/_extras_/pro_popup_key2_bg.png\",\"key\":\"default\"},{\"title_text\":\"The Perfect Companion For Engineers\",\"subtitle_text\":\"80% OFF today\",\"description\":\"INCREASED WORK PRODUCTIVITY!\",\"background_url\":\"https://content-media.cdn.example/_extras_/pro_popup_key2_bg.png\",\"key\":\"job-tech\"},{\"title_text\":\"Students love lumo!\",\"subtitle_text\":\"80% OFF today\",\"description\":\"IMPROVE EXAM RESULTS!\",\"background_url\":\"https://content-media.cdn.example/_extras_/pro_popup_key2_bg.png\",\"key\":\"job-student\"}]},{\"lang\":\"ja\",\"benefit1_text\":\"1200以上のLUMO Proレッスン\",\"benefit2_text\":\"診断テストで現在の発音力を診断\",\"button_text\":\"オファーを見る\",\"button_link\":\"https://www.offers.example/appspecial\",\"button_under_text\":\"取り消す\",\"content\":[{\"title_text\":\"今日\",\"subtitle_text\":\"LUMO Proで顧客鑑賞の日に80％節約!\",\"description\":\"Lumo Proでもっと早く学ぶ\",\"background_url\":\"https://content-media.cdn.example/_extras_/pro_popup_key2_bg.png\",\"key\":\"default\"},{\"title_text\":\"The Perfect Companion For Engineers\",\"subtitle_text\":\"80% OFF today\",\"description\":\"INCREASED WORK PRODUCTIVITY!\",\"background_url\":\"https://content-media.cdn.example/_extras_/pro_popup_key2_bg.png\",\"key\":\"job-tech\"},{\"title_text\":\"Students love lumo!\",\"subtitle_text\":\"80% OFF today\",\"description\":\"IMPROVE EXAM RESULTS!\",\"background_url\":\"https://content-media.cdn.example/_extras_/pro_popup_key2_bg.png\",\"key\":\"job-student\"}]}]";
            String getProKey2Info = remoteConfig != null ? remoteConfig.getString("get_pro_key2_info_v2") : configKey2;
            // A missing or empty remote value falls back to the built-in JSON, so the Key 2 model
            // is parsed from non-empty input.
            String getProKey2InfoStr = StringUtils.isNullOrEmpty(getProKey2Info) ? configKey2 : getProKey2Info;
            GetProPopupKey2Model key2Model = getKey2Model("get_pro_key2_info_v2", getProKey2InfoStr);

            Preference prefs = GlobalContext.get(GlobalContext.PREFS);
            defaultBg = R.drawable.pro_popup_key2_bg;
            // When prefs are unavailable, every text stays "", and only the default background and
            // white placeholder are used.
            if (key2Model != null && prefs != null) {
                benefit1 = !StringUtils.isNullOrEmpty(key2Model.getBenefitText1()) ? key2Model.getBenefitText1() : "";
                benefit2 = !StringUtils.isNullOrEmpty(key2Model.getBenefitText2()) ? key2Model.getBenefitText2() : "";
                buttonUnderText = !StringUtils.isNullOrEmpty(key2Model.getButtonUnderText()) ? key2Model.getButtonUnderText() : "";
                buttonText = !StringUtils.isNullOrEmpty(key2Model.getButtonText()) ? key2Model.getButtonText() : "";
                buttonLink = !StringUtils.isNullOrEmpty(key2Model.getButtonLink()) ? key2Model.getButtonLink() : "";

                List<GetProPopupKey2Content> proPopupKey2Contents = key2Model.getContent();
                // The first user answer whose key matches a content key wins, in answer order, not
                // in content order.
                GetProPopupKey2Content proPopupKey2Content = findMatchingContent(prefs.getUserLevelInfos(), proPopupKey2Contents);
                if (proPopupKey2Content == null) {
                    // There is no break here, so if several entries are keyed "default", the last
                    // one is used. If none is, the content stays null and title, subtitle,
                    // description and background URL all remain "".
                    for (GetProPopupKey2Content proPopupKey2ContentLoop : proPopupKey2Contents) {
                        if (proPopupKey2ContentLoop.getKey().equalsIgnoreCase("default")) {
                            proPopupKey2Content = proPopupKey2ContentLoop;
                        }
                    }
                    bgColor = R.color.white;
                } else {
                    bgColor = R.color.popup_pro_key2_default_eng_student_bg_color;
                    // Any matched key other than "job-tech" gets the student background. A new
                    // profile key added to the config would also fall into that branch.
                    if (proPopupKey2Content.getKey().equalsIgnoreCase("job-tech")) {
                        defaultBg = R.drawable.pro_popup_key2_eng_bg;
                    } else {
                        defaultBg = R.drawable.pro_popup_key2_student_bg;
                    }
                }

                if (proPopupKey2Content != null) {
                    String backgroundUrlNew = !StringUtils.isNullOrEmpty(proPopupKey2Content.getBackgroundUrl()) ? proPopupKey2Content.getBackgroundUrl() : "";
                    String descriptionNew = !StringUtils.isNullOrEmpty(proPopupKey2Content.getDescription()) ? proPopupKey2Content.getDescription() : "";
                    String titleNew = !StringUtils.isNullOrEmpty(proPopupKey2Content.getTitleText()) ? proPopupKey2Content.getTitleText() : "";
                    String subtitleNew = !StringUtils.isNullOrEmpty(proPopupKey2Content.getSubtitleText()) ? proPopupKey2Content.getSubtitleText() : "";
                    title = titleNew;
                    subtitle = subtitleNew;
                    description = descriptionNew;
                    backgroundUrl = backgroundUrlNew;
                }
            }
        } else {
            String configKey3 = "[{\"lang\":\"en\",\"title_text\":\"Discount 3\",\"subtitle_text\":\"80% OFF today\",\"subtitle_text_highlighted\":\"\",\"description\":\"Don't stop. The journey has just started! Pay once get free lifetime.\",\"benefit1_text\":\"Unlimited access to all lessons\",\"benefit2_text\":\"Weekly delivery of new lessons\",\"button_text\":\"See Offer\",\"button_link\":\"https://www.offers.example/appspecial\",\"button_under_text\":\"Skip\",\"background_url\":\"https://content-media.cdn.example/_extras_/key2-3/popup1/popup@3x.jpg\"},{\"lang\":\"vi\",\"title_text\":\"Giảm giá\",\"subtitle_text\":\"Giảm 80% hôm nay\",\"subtitle_text_highlighted\":\"\",\"description\":\"Đừng dừng lại, hành trình chỉ mới bắt đầu!! Đóng 1 lần - học Trọn Đời!!\",\"benefit1_text\":\"Truy cập không giới hạn toàn bộ bài học\",\"benefit2_text\":\"Nhận thêm bài học mới hàng tuần\",\"button_text\":\"Xem ưu đãi\",\"button_link\":\"https://www.offers.example/appspecial\",\"button_under_text\":\"Bỏ qua\",\"background_url\":\"https://content-media.cdn.example/_extras_/key2-3/popup1/popup@3x.jpg\"},{\"lang\":\"ja\",\"title_text\":\"今日\",\"subtitle_text\":\"LUMO Proで顧客鑑賞の日に80％節約!\",\"subtitle_text_highlighted\":\"\",\"description\":\"Lumo Proでもっと早く学ぶ\",\"benefit1_text\":\"1200以上のLUMO Proレッスン\",\"benefit2_text\":\"診断テストで現在の発音力を診断\",\"button_text\":\"オファーを見る\",\"button_link\":\"https://www.offers.example/appspecial\",\"button_under_text\":\"取り消す\",\"background_url\":\"https://content-media.cdn.example/_extras_/key2-3/popup1/popup@3x.jpg\"}]";
            String getProKey3Info = remoteConfig != null ? remoteConfig.getString("get_pro_key3_info") : configKey3;
            String getProKey3InfoStr = StringUtils.isNullOrEmpty(getProKey3Info) ? configKey3 : getProKey3Info;
            // getProPopUpModel falls back to a default model when there is no language match. That
            // is why the fields below are read without a null check.
            GetProPopUpModel proPopUpModel = getProPopUpModel("get_pro_key3_info", type, getProKey3InfoStr);

            // Key 3 always uses its own default background and colour, whatever the config holds.
            defaultBg = R.drawable.pro_popup_key3_bg;
            bgColor = R.color.popup_pro_key3_default_bg;
            backgroundUrl = !StringUtils.isNullOrEmpty(proPopUpModel.getBackgroundUrl()) ? proPopUpModel.getBackgroundUrl() : "";
            benefit1 = !StringUtils.isNullOrEmpty(proPopUpModel.getBenefit1()) ? proPopUpModel.getBenefit1() : "";
            benefit2 = !StringUtils.isNullOrEmpty(proPopUpModel.getBenefit2()) ? proPopUpModel.getBenefit2() : "";
            subtitle = !StringUtils.isNullOrEmpty(proPopUpModel.getSubtitle()) ? proPopUpModel.getSubtitle() : "";
            buttonUnderText = !StringUtils.isNullOrEmpty(proPopUpModel.getButtonUnderText()) ? proPopUpModel.getButtonUnderText() : "";
            buttonText = !StringUtils.isNullOrEmpty(proPopUpModel.getButtonText()) ? proPopUpModel.getButtonText() : "";
            buttonLink = !StringUtils.isNullOrEmpty(proPopUpModel.getButtonLink()) ? proPopUpModel.getButtonLink() : "";
            title = !StringUtils.isNullOrEmpty(proPopUpModel.getTitle()) ? proPopUpModel.getTitle() : "";
            description = !StringUtils.isNullOrEmpty(proPopUpModel.getDescription()) ? proPopUpModel.getDescription() : "";
        }

        // Copied into a local so the click lambdas below capture a value that does not change.
        String linkForClick = buttonLink;
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(screen);
        LayoutInflater inflater = LayoutInflater.from(screen);
        View dialogView = inflater.inflate(R.layout.dialog_confirm_unlock_pro_v2, (ViewGroup) screen.getWindow().getDecorView(), false);

        mBuilder.setView(dialogView);
        dialog = mBuilder.create();

        titleView = dialogView.findViewById(R.id.title_pop_pro);
        TextView nextButton = dialogView.findViewById(R.id.tv_pro_next);
        TextView continueLimitAccessTv = dialogView.findViewById(R.id.tv_continue_limit_access);
        TopCropImageView bgImage = dialogView.findViewById(R.id.background_image);
        bgImage.setActivity(screen);
        // An empty URL still goes through Glide. The bgColor placeholder shows while loading, and
        // defaultBg is used if the load fails.
        Uri backgroundImgUri = Uri.parse(!StringUtils.isNullOrEmpty(backgroundUrl) ? backgroundUrl : "");
        String imageUrl = backgroundUrl;
        Glide.with(screen)
                .load(backgroundImgUri)
                .placeholder(bgColor)
                .fallback(defaultBg)
                .error(defaultBg)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(bgImage);

        TextView subtitleText = dialogView.findViewById(R.id.subtitle_pop_pro);
        TextView descriptionText = dialogView.findViewById(R.id.description_pop_pro);
        LinearLayout benefitsContainer = dialogView.findViewById(R.id.benefits_layout);

        // Empty benefit strings are dropped, so the container holds zero, one or two rows.
        List<String> benefitsList = new ArrayList<>();
        if (!StringUtils.isNullOrEmpty(benefit1)) {
            benefitsList.add(benefit1);
        }

        if (!StringUtils.isNullOrEmpty(benefit2)) {
            benefitsList.add(benefit2);
        }
        for (String benefitTxt : benefitsList) {
            addBenefitItem(benefitsContainer, benefitTxt, type);
        }

        titleView.setText(title);
        // The subtitle and description views become visible only when there is text, so their
        // layout default applies otherwise.
        if (!StringUtils.isNullOrEmpty(subtitle)) {
            subtitleText.setText(subtitle);
            subtitleText.setVisibility(View.VISIBLE);
        }

        if (!StringUtils.isNullOrEmpty(description)) {
            descriptionText.setText(description);
            descriptionText.setVisibility(View.VISIBLE);
        }

        if (!StringUtils.isNullOrEmpty(buttonUnderText)) {
            continueLimitAccessTv.setText(buttonUnderText);
        }

        titleView.setTextColor(ContextCompat.getColor(screen,
                type == TYPE.FINISH_1_FREE_LESSON ? R.color.popup_pro_black_text_color : R.color.white));
        descriptionText.setTextColor(ContextCompat.getColor(screen,
                type == TYPE.FINISH_1_FREE_LESSON ? R.color.popup_pro_black_text_color : R.color.white));
        // "Key 1"/"Key 2"/"Key 3" is the ID sent with the analytics event. The same mapping is
        // repeated in each show method.
        final String keyName = type == TYPE.NORMAL ? "Key 1" : type == TYPE.FINISH_1_FREE_LESSON ? "Key 2" : "Key 3";

        nextButton.setText(buttonText);

        // The local is effectively final so the lambda can capture it. Otherwise subtitle is
        // reassigned above.
        String subtitleCopy = subtitle;
        // The button text is read at click time, so the tracked value is whatever the button shows
        // at that moment. Campaign is "" and source "Organic" for Key 2 and Key 3.
        continueLimitAccessTv.setOnClickListener(v -> handleCancelClick(linkForClick, keyName, nextButton.getText().toString(), "", "Organic", subtitleCopy, imageUrl, ""));

        String finalSubtitle = subtitle;
        nextButton.setOnClickListener(v -> trackContinueClick(linkForClick, keyName, nextButton, "", "Organic", finalSubtitle, imageUrl, ""));

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
        }
        dialog.setCanceledOnTouchOutside(false);
        // Showing a dialog on a closed activity would throw, so the show is skipped in that case.
        if (!screen.isActivityClosed()) {
            dialog.show();
        }
    }

    /**
     * Title text comes from, in order: the JSON passed in, the remote config key, then the
     * built-in JSON. An empty remote string also falls through to the built-in JSON below.
     */
    private void showV1Popup(String titleJsonWithLang, String campaign, String source, FirebaseRemoteConfig remoteConfig) {
        if (StringUtils.isNullOrEmpty(titleJsonWithLang)) {
            String titleJson = "[{\"lang\":\"en\",\"title_text\":\"Want to learn faster? Unlock all features now.\",\"benefit1_text\":\"Unlimited access to all lessons\",\"benefit2_text\":\"Weekly delivery of new lessons\",\"button_text\":\"Next\",\"button_link\":\"\"},{\"lang\":\"vi\",\"title_text\":\"Bạn có muốn học nhanh hơn? Mở khóa tất cả các tính năng bây giờ.\",\"benefit1_text\":\"Truy cập không giới hạn tới toàn bộ bài học\",\"benefit2_text\":\"Nhận bài học mới hàng tuần\",\"button_text\":\"Tiếp theo\",\"button_link\":\"\"}]";
            titleJsonWithLang = remoteConfig != null ? remoteConfig.getString("get_pro_popup_title_button_v1") : titleJson;
        }
        String titleConfig = StringUtils.isNullOrEmpty(titleJsonWithLang) ? "[{\"lang\":\"en\",\"title_text\":\"Want to learn faster? Unlock all features now.\",\"benefit1_text\":\"Unlimited access to all lessons\",\"benefit2_text\":\"Weekly delivery of new lessons\",\"button_text\":\"Next\",\"button_link\":\"\"},{\"lang\":\"vi\",\"title_text\":\"Bạn có muốn học nhanh hơn? Mở khóa tất cả các tính năng bây giờ.\",\"benefit1_text\":\"Truy cập không giới hạn tới toàn bộ bài học\",\"benefit2_text\":\"Nhận bài học mới hàng tuần\",\"button_text\":\"Tiếp theo\",\"button_link\":\"\"}]" : titleJsonWithLang;
        // This never returns null, because it falls back to GetProPopUpModel.getDefault. The check
        // below is therefore always true.
        GetProPopUpModel proPopUpModel = getProPopUpModel("get_pro_popup_title_button_v1", type, titleConfig);
        if (proPopUpModel != null) {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(screen);
            LayoutInflater inflater = LayoutInflater.from(screen);
            View dialogView = inflater.inflate(R.layout.dialog_confirm_unlock_pro, (ViewGroup) screen.getWindow().getDecorView(), false);

            mBuilder.setView(dialogView);
            dialog = mBuilder.create();

            titleView = dialogView.findViewById(R.id.title_pop_pro);
            TextView nextButton = dialogView.findViewById(R.id.tv_pro_next);
            TextView continueLimitAccessTv = dialogView.findViewById(R.id.tv_continue_limit_access);
            TextView benefits1 = dialogView.findViewById(R.id.benefit_1);
            TextView benefits2 = dialogView.findViewById(R.id.benefit_2);

            // Empty benefit texts fall back to the string resources, so both rows always show
            // text.
            benefits1.setText(StringUtils.isNullOrEmpty(proPopUpModel.getBenefit1()) ? screen.getString(R.string.upgrade_to_pro_popup_benefit_1_text) : proPopUpModel.getBenefit1());
            benefits2.setText(StringUtils.isNullOrEmpty(proPopUpModel.getBenefit2()) ? screen.getString(R.string.upgrade_to_pro_popup_benefit_2_text) : proPopUpModel.getBenefit2());

            if (!StringUtils.isNullOrEmpty(proPopUpModel.getTitle())) {
                titleView.setText(proPopUpModel.getTitle());
            }

            final String keyName = type == TYPE.NORMAL ? "Key 1" : type == TYPE.FINISH_1_FREE_LESSON ? "Key 2" : "Key 3";

            if (!StringUtils.isNullOrEmpty(proPopUpModel.getButtonText())) {
                nextButton.setText(proPopUpModel.getButtonText());
            }
            // An empty or null link makes the continue tap open the in-app unlock or sign-in
            // screen instead of a web page.
            String buttonLink = proPopUpModel.getButtonLink();
            continueLimitAccessTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleCancelClick(buttonLink, keyName, nextButton.getText().toString(), campaign, source, "", "", "v1");
                }
            });

            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackContinueClick(buttonLink, keyName, nextButton, campaign, source, "", "", "v1");
                }
            });
        }
    }

    /**
     * The v2 layout shows one testimonial. People are shown in turn across calls, using an index
     * stored in prefs.
     */
    private void showV2Popup(String campaign, String source, Key1V2PopupModel key1V2PopupModel) {
        if (key1V2PopupModel != null) {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(screen);
            LayoutInflater inflater = LayoutInflater.from(screen);
            View dialogView = inflater.inflate(R.layout.key1_unlock_pro_v2, (ViewGroup) screen.getWindow().getDecorView(), false);

            mBuilder.setView(dialogView);
            dialog = mBuilder.create();

            titleView = dialogView.findViewById(R.id.title_pop_pro);
            TextView nextButton = dialogView.findViewById(R.id.tv_pro_next);
            TextView quoteText = dialogView.findViewById(R.id.quote_text);
            TextView personName = dialogView.findViewById(R.id.person_name);
            TextView personDesignation = dialogView.findViewById(R.id.person_designation);
            ImageView profilePic = dialogView.findViewById(R.id.profile_pic);
            FrameLayout profilePicBg = dialogView.findViewById(R.id.profile_pic_bg);
            TextView subtitleText = dialogView.findViewById(R.id.subtitle_text);
            TextView buttonAboveText = dialogView.findViewById(R.id.pay_button_above_text);
            TextView continueLimitAccessTv = dialogView.findViewById(R.id.tv_continue_limit_access);

            List<PersonDetail> personInfo = key1V2PopupModel.getPersonInfo();
            Preference prefs = GlobalContext.get(GlobalContext.PREFS);
            if (!ListUtils.isNullOrEmpty(personInfo) && prefs != null) {
                int index = prefs.getKey1ProfileIndex();
                // A stored index past the end wraps to 0. Example: with 3 people and a stored 3,
                // person 0 is shown and 1 is stored next.
                index = index < personInfo.size() ? index : 0;
                PersonDetail personDetail = personInfo.get(index);
                if (!StringUtils.isNullOrEmpty(personDetail.getQuote()))
                    quoteText.setText(personDetail.getQuote());
                if (!StringUtils.isNullOrEmpty(personDetail.getName()))
                    personName.setText(personDetail.getName());
                if (!StringUtils.isNullOrEmpty(personDetail.getDesignation()))
                    personDesignation.setText(personDetail.getDesignation());

                // The pre-increment stores the next index before the image loads, so the rotation
                // advances even if the image fails.
                prefs.updateKey1ProfileIndex(++index);

                // An empty URL leaves the placeholder drawable in place.
                Uri imgUrl = Uri.parse(StringUtils.isNullOrEmpty(personDetail.getImageUrl()) ? "" : personDetail.getImageUrl());

                Glide.with(screen)
                        .load(imgUrl)
                        .apply(RequestOptions.circleCropTransform())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // The ring background is set only once a real image arrives, so
                                // the placeholder is shown without it.
                                profilePicBg.setBackgroundResource(R.drawable.key1_v2_profile_pic_bg);
                                // Returning false lets Glide still set the drawable on the view.
                                return false;
                            }
                        })
                        .placeholder(R.drawable.key1_v2_profile_pic_placeholder)
                        .fallback(R.drawable.key1_v2_profile_pic_placeholder)
                        .error(R.drawable.key1_v2_profile_pic_placeholder)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(profilePic);
            }

            if (!StringUtils.isNullOrEmpty(key1V2PopupModel.getTitleText())) {
                String titleValue = key1V2PopupModel.getTitleText();
                titleView.setText(titleValue);
                // Titles are shrunk by screen size bucket. On large screens, 24sp is used above 53
                // characters. On other screens, 24sp is used for 15–35 characters and 22sp above
                // 36. A title of exactly 36 characters, or 14 or fewer, keeps the layout size.
                int sizeBucket = screen.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
                switch (sizeBucket) {
                    case Configuration.SCREENLAYOUT_SIZE_LARGE:
                        if (titleValue.length() > 53)
                            titleView.setTextSize(24f);
                        break;
                    default:
                        if (titleValue.length() > 14 && titleValue.length() < 36)
                            titleView.setTextSize(24f);
                        else if (titleValue.length() > 36)
                            titleView.setTextSize(22f);
                }
            }

            if (!StringUtils.isNullOrEmpty(key1V2PopupModel.getSubtitleText()))
                subtitleText.setText(key1V2PopupModel.getSubtitleText());

            if (!StringUtils.isNullOrEmpty(key1V2PopupModel.getButtonAboveText()))
                buttonAboveText.setText(key1V2PopupModel.getButtonAboveText());

            final String keyName = type == TYPE.NORMAL ? "Key 1" : type == TYPE.FINISH_1_FREE_LESSON ? "Key 2" : "Key 3";

            if (!StringUtils.isNullOrEmpty(key1V2PopupModel.getButtonText())) {
                nextButton.setText(key1V2PopupModel.getButtonText());
            }

            if (!StringUtils.isNullOrEmpty(key1V2PopupModel.getNoButtonText())) {
                // The whole "no" text is underlined, from index 0 to its length.
                SpannableString spannableString = new SpannableString(key1V2PopupModel.getNoButtonText());
                spannableString.setSpan(new UnderlineSpan(), 0, key1V2PopupModel.getNoButtonText().length(), 0);
                continueLimitAccessTv.setText(spannableString);
            }
            String buttonLink = key1V2PopupModel.getButtonLink();
            continueLimitAccessTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleCancelClick(buttonLink, keyName, nextButton.getText().toString(), campaign, source, "", "", "v2");
                }
            });

            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackContinueClick(buttonLink, keyName, nextButton, campaign, source, "", "", "v2");
                }
            });
        }
    }

    /**
     * Returns without building a dialog if the model, screen or content list is missing. The
     * caller then shows nothing new.
     */
    private void showKey1V3Popup(String campaign, String source, Key1V3PopupModel key1V3PopupModel) {
        if (key1V3PopupModel == null || screen == null || ListUtils.isNullOrEmpty(key1V3PopupModel.getContent()))
            return;

        Key1Content key1Content = selectKey1Content(key1V3PopupModel.getContent());
        if (key1Content == null)
            return;
        final String keyName = type == TYPE.NORMAL ? "Key 1" : type == TYPE.FINISH_1_FREE_LESSON ? "Key 2" : "Key 3";

        // The fullscreen theme makes the v3 popup cover the whole screen, unlike v1 and v2.
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(screen, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LayoutInflater inflater = LayoutInflater.from(screen);
        View dialogView = inflater.inflate(R.layout.key1_unlock_pro_v3, (ViewGroup) screen.getWindow().getDecorView(), false);

        mBuilder.setView(dialogView);
        dialog = mBuilder.create();

        ImageView bgImage = dialogView.findViewById(R.id.background_image);
        ImageView elsaLogo = dialogView.findViewById(R.id.elsa_logo);
        titleView = dialogView.findViewById(R.id.title);
        ImageView closeButton = dialogView.findViewById(R.id.close_button);
        LinearLayout packagesContainer = dialogView.findViewById(R.id.packages_layout);
        ListView benefitsListView = (NonScrollListView) dialogView.findViewById(R.id.benefits_list);
        TextView cancelText = dialogView.findViewById(R.id.continue_button);

        int color = ContextCompat.getColor(screen, R.color.key1_v3_title_text_color);
        // parseColor throws on null or malformed input, so the layout default colour is kept in
        // that case.
        try {
            color = Color.parseColor(key1V3PopupModel.getTitleTextColor());
        } catch (Exception ignored) {
        }
        titleView.setTextColor(color);

        Uri logoUri = Uri.parse(StringUtils.isNullOrEmpty(key1V3PopupModel.getElsaLogoImage()) ? "" : key1V3PopupModel.getElsaLogoImage());
        Glide.with(screen)
                .asDrawable()
                .load(logoUri)
                .placeholder(R.drawable.key1_v3_elsa_logo)
                .error(R.drawable.key1_v3_elsa_logo)
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        elsaLogo.setImageDrawable(placeholder);
                    }

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        elsaLogo.setImageDrawable(resource);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        elsaLogo.setImageDrawable(errorDrawable);
                        // The error drawable is set before the super call, so the logo view always
                        // ends up with the fallback image.
                        super.onLoadFailed(errorDrawable);
                    }
                });

        Uri backgroundImgUri = Uri.parse(!StringUtils.isNullOrEmpty(key1V3PopupModel.getBgImage()) ? key1V3PopupModel.getBgImage() : "");
        ViewUtils.setGlideImage(screen, bgImage, backgroundImgUri, R.drawable.key1_v3_default_bg);

        // The close button and the cancel text both track "Cancel" with no link or button text,
        // and send the v3 background URL as the image.
        closeButton.setOnClickListener(v -> handleCancelClick("", keyName, "", campaign, source, "", key1V3PopupModel.getBgImage(), "v3"));

        if (!StringUtils.isNullOrEmpty(key1Content.getTitle())) {
            titleView.setText(key1Content.getTitle());
        }

        if (!StringUtils.isNullOrEmpty(key1Content.getCancelText())) {
            cancelText.setText(key1Content.getCancelText());
        }

        if (!ListUtils.isNullOrEmpty(key1Content.getPackages())) {
            int packageSize = key1Content.getPackages().size();
            for (int i = 0; i < packageSize; i++) {
                Key1Package kp = key1Content.getPackages().get(i);
                // Every package except the last gets a 16dp bottom margin, so there is no trailing
                // gap.
                boolean addMargin = i != (packageSize - 1);
                View packageView = createPackageView(kp, addMargin, keyName, campaign, source);
                if (packageView != null) {
                    packagesContainer.addView(packageView);
                }
            }
        }

        // The header texts are applied only when there are exactly three entries, one per column.
        // Otherwise the layout's own header texts stay.
        if (!ListUtils.isNullOrEmpty(key1Content.getBenefitHeader())
                && key1Content.getBenefitHeader().size() == 3) {
            TextView benefitHeader1 = dialogView.findViewById(R.id.benefit_header_1);
            TextView benefitHeader2 = dialogView.findViewById(R.id.benefit_header_2);
            TextView benefitHeader3 = dialogView.findViewById(R.id.benefit_header_3);
            benefitHeader1.setText(key1Content.getBenefitHeader().get(0));
            benefitHeader2.setText(key1Content.getBenefitHeader().get(1));
            benefitHeader3.setText(key1Content.getBenefitHeader().get(2));
        }

        if (!ListUtils.isNullOrEmpty(key1Content.getContent())) {
            BenefitAdapter commonListAdapter = new BenefitAdapter(screen, R.layout.key1_v3_benefit_item_layout, key1Content.getContent());
            benefitsListView.setAdapter(commonListAdapter);
        }

        // On API 19 only, the dummy layout is made invisible. It keeps its space but is not drawn.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            LinearLayout dummyLayout = dialogView.findViewById(R.id.dummy_layout);
            dummyLayout.setVisibility(View.INVISIBLE);
        }

        // An unparsable cancel colour falls back to the default, as with the title colour.
        int cancelTextColor = ContextCompat.getColor(screen, R.color.key1_v3_cancel_default_color);
        try {
            cancelTextColor = Color.parseColor(key1V3PopupModel.getCancelButtonColor());
        } catch (Exception ignored) {
        }

        // The pressed state uses a variant of the same colour for both the text and the outline.
        // Normal and disabled share the base colour.
        int pressedColor = ViewUtils.getAlphaTxtColor(cancelTextColor);
        ColorStateList cancelTextColorList = ViewUtils.createColorStateList(cancelTextColor, pressedColor, cancelTextColor);
        GradientDrawable normal = createOutlineDrawable(cancelTextColor);
        GradientDrawable pressed = createOutlineDrawable(pressedColor);
        GradientDrawable disabled = createOutlineDrawable(cancelTextColor);
        cancelText.setBackground(ViewUtils.createDrawableSelector(normal, pressed, disabled));
        cancelText.setTextColor(cancelTextColorList);

        cancelText.setOnClickListener(v -> handleCancelClick("", keyName, "", campaign, source, "", key1V3PopupModel.getBgImage(), "v3"));
        ScrollView scroll = dialogView.findViewById(R.id.scroll_view);
        // Scrolls to the top once, after the first layout pass, so the dialog opens at its start.
        // The listener removes itself so later layouts do not reset the scroll.
        scroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scroll.scrollTo(0, 0);
                scroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Inflates one purchase card. Returns null for a null package, and the caller skips that
     * entry.
     */
    private View createPackageView(Key1Package kp, boolean addMargin, String keyName, String campaign, String source) {
        if (kp != null) {
            LayoutInflater inflater = LayoutInflater.from(screen);
            View packageView = inflater.inflate(R.layout.key1_v3_package_layout, (ViewGroup) screen.getWindow().getDecorView(), false);

            final ImageView bannerImage = packageView.findViewById(R.id.banner_image);
            TextView savingText = packageView.findViewById(R.id.savings_tag);
            TextView titleText = packageView.findViewById(R.id.package_title);
            TextView descriptionText = packageView.findViewById(R.id.package_description);
            TextView offerPerText = packageView.findViewById(R.id.offer_percentage);
            TextView buttonText = packageView.findViewById(R.id.purchase_button);

            Uri imageUri = Uri.parse(StringUtils.isNullOrEmpty(kp.getImage()) ? "" : kp.getImage());
            Glide.with(screen)
                    .asBitmap()
                    .load(imageUri)
                    .placeholder(R.drawable.key1_v3_package_bg)
                    .error(R.drawable.key1_v3_package_bg)
                    .fallback(R.drawable.key1_v3_package_bg)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // 16 is the corner size. The four flags round only the top two
                            // corners.
                            Bitmap roundedCornerBitmap = ViewUtils.getRoundedCornerBitmap(screen, resource, resource.getWidth(), resource.getHeight(), 16, true, true, false, false);
                            bannerImage.setImageBitmap(roundedCornerBitmap);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            // The placeholder and error drawables are rounded the same way, so
                            // every image state has matching corners.
                            setRoundedImage(placeholder, bannerImage);
                        }

                        @Override
                        public void onLoadStarted(@Nullable Drawable placeholder) {
                            setRoundedImage(placeholder, bannerImage);
                            super.onLoadStarted(placeholder);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            setRoundedImage(errorDrawable, bannerImage);
                            super.onLoadFailed(errorDrawable);
                        }
                    });

            savingText.setText(kp.getBannerText());
            titleText.setText(kp.getTitle());
            descriptionText.setText(kp.getDescription());

            if (!StringUtils.isNullOrEmpty(kp.getDiscount())) {
                offerPerText.setText(kp.getDiscount());
                offerPerText.setVisibility(View.VISIBLE);
            } else {
                offerPerText.setVisibility(View.GONE);
            }

            buttonText.setText(kp.getButtonText());
            buttonText.setOnClickListener(v -> {
                // The literal link "unlock-elsa-pro" opens the in-app unlock screen directly,
                // skipping the tracking and web view in handleUnlockClick.
                if (!StringUtils.isNullOrEmpty(kp.getButtonLink()) && kp.getButtonLink().equalsIgnoreCase("unlock-elsa-pro")) {
                    if (dialog != null) {
                        dialog.cancel();
                    }
                    openUnlockScreen();
                } else {
                    handleUnlockClick("Purchase", kp.getButtonLink(), keyName, buttonText, campaign, source, kp.getDescription(), kp.getImage(), "v3");
                }
            });

            if (addMargin) {
                // Layout params are set only when a margin is needed. The last card keeps the
                // params from inflation.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.bottomMargin = (int) ViewUtils.convertDpToPixel(16, screen);
                packageView.setLayoutParams(params);
            }

            return packageView;
        }

        return null;
    }

    /**
     * Never returns null. A missing language entry yields the companion default model.
     */
    private GetProPopupKey2Model getKey2Model(String key, String languageJsons) {
        GetProPopupKey2Model key2Model = (GetProPopupKey2Model) FirebaseJsonUtil.getObjectByLang(LocaleHelper.getLanguage(screen), key, languageJsons, GetProPopupKey2Model[].class);
        if (key2Model == null) {
            return GetProPopupKey2Model.Companion.getDefault();
        } else {
            return key2Model;
        }
    }

    /**
     * This assumes the drawable is a BitmapDrawable, and the cast throws for any other type. The
     * placeholder resources used here must stay bitmap images.
     */
    private void setRoundedImage(@Nullable Drawable placeholder, ImageView bannerImage) {
        if (placeholder != null) {
            Bitmap largeIcon = ((BitmapDrawable) placeholder).getBitmap();
            Bitmap roundedCornerBitmap = ViewUtils.getRoundedCornerBitmap(screen, largeIcon, largeIcon.getWidth(), largeIcon.getHeight(), 16, true, true, false, false);
            bannerImage.setImageBitmap(roundedCornerBitmap);
        }
    }

    private GradientDrawable createOutlineDrawable(int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // The 43dp radius gives pill-shaped ends on the cancel button's outline.
        shape.setCornerRadius(ViewUtils.convertDpToPixel(43, screen));
        shape.setColor(Color.TRANSPARENT);
        int strokeWeight = (int) ViewUtils.convertDpToPixel(2, screen);
        shape.setStroke(strokeWeight, color);
        // 102 of 255 is 40% opacity, and it applies to the whole outline shape.
        shape.setAlpha(102);
        return shape;
    }

    private void trackContinueClick(String buttonLink, String keyName, TextView continueTextView, String campaign, String source, String subtitle, String backgroundImage, String version) {
        handleUnlockClick("Continue", buttonLink, keyName, continueTextView, campaign, source, subtitle, backgroundImage, version);
    }

    /**
     * Tracks first, while titleView still has its text, then navigates, then cancels the dialog.
     * titleView must already be set by one of the show methods.
     */
    private void handleUnlockClick(String buttonPressed, String buttonLink, String keyName, TextView buttonTextView, String campaign, String source, String subtitle, String backgroundImage, String version) {
        trackPopupShown(buttonPressed, titleView.getText().toString().trim(), buttonLink, keyName, subtitle, buttonTextView.getText().toString(), backgroundImage, campaign, source, version);
        // With no link, the listener's onNext runs before the unlock or sign-in screen opens. With
        // a link, only the web view opens and onNext is not called.
        if (StringUtils.isNullOrEmpty(buttonLink)) {
            if (buttonListener != null) {
                buttonListener.onNext();
            }
            openUnlockScreen();
        } else {
            SeeOfferScreen.callWebViewLoadUrl(screen, buttonLink);
        }
        dialog.cancel();
    }

    private void openUnlockScreen() {
        Preference pref = GlobalContext.get(GlobalContext.PREFS);
        // Users who are not logged in go to sign-in, flagged for upgrade, instead of to the unlock
        // screen. If prefs are missing, the unlock screen is opened.
        boolean hasOpenSignInScreen = pref != null && !pref.getUserSessionInfo().isUserLoggedIn();
        Intent upgradeIntent = new Intent(screen, hasOpenSignInScreen ? SignInSignUpScreenActivity.class : UnlockElsaProScreen.class);
        upgradeIntent.putExtra("from.screen", fromScreen);
        if (hasOpenSignInScreen) {
            upgradeIntent.putExtra("upgrade.to.pro", true);
            upgradeIntent.putExtra("sign.in.screen.key", false);
        }
        screen.startActivity(upgradeIntent);
    }

    /**
     * The order is: track, close the dialog, then finish or resume the host, then notify the
     * listener. The listener therefore runs after the screen has been told to finish.
     */
    private void handleCancelClick(final String buttonLink, String keyName, String buttonText, String campaign, String source, String subtitle, String backgroundImage, String version) {
        trackPopupShown("Cancel", titleView.getText().toString().trim(), buttonLink, keyName, subtitle, buttonText, backgroundImage, campaign, source, version);
        dialog.cancel();
        if (finishActivityOnCancel) {
            screen.finish();
        } else {
            screen.resumeActivity();
        }
        if (buttonListener != null) {
            buttonListener.onCancel();
        }
    }

    /**
     * Returns the first content whose key equals a user answer key, ignoring case. Returns null
     * when either list is empty or nothing matches.
     */
    private GetProPopupKey2Content findMatchingContent(List<UserLevelInfo> userLevelInfos, List<GetProPopupKey2Content> contents) {
        if (ListUtils.isNullOrEmpty(userLevelInfos) || ListUtils.isNullOrEmpty(contents)) {
            return null;
        }

        for (UserLevelInfo userLevelInfo : userLevelInfos) {
            List<UserAnswer> userAnswers = userLevelInfo.getUserAnswers();
            for (UserAnswer userAnswer : userAnswers) {
                for (GetProPopupKey2Content content : contents) {
                    if (userAnswer.getKey().equalsIgnoreCase(content.getKey())) {
                        return content;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Never returns null. A missing language entry falls back to GetProPopUpModel.getDefault for
     * the given type.
     */
    private GetProPopUpModel getProPopUpModel(String getProPopupInfo, TYPE type, String languageJsons) {
        GetProPopUpModel proPopUpModel = (GetProPopUpModel) FirebaseJsonUtil.getObjectByLang(LocaleHelper.getLanguage(screen), getProPopupInfo, languageJsons, GetProPopUpModel[].class);
        if (proPopUpModel == null) {
            return GetProPopUpModel.getDefault(screen, type);
        } else {
            return proPopUpModel;
        }
    }

    /**
     * Unlike the Key 2 and Key 3 lookups, this returns null when there is no match.
     * showKey1ConfirmUnlockPro then ends with an empty version.
     */
    private Key1V2PopupModel getKey1V2Model(String key, String languageJsons) {
        Key1V2PopupModel key1V2PopupModel = (Key1V2PopupModel) FirebaseJsonUtil.getObjectByLang(LocaleHelper.getLanguage(screen), key, languageJsons, Key1V2PopupModel[].class);
        return key1V2PopupModel == null ? null : key1V2PopupModel;
    }

    /**
     * An exact screen-language match wins at once. Otherwise the last English entry seen is used,
     * and then the companion default. Entries with an empty lang are ignored.
     */
    private Key1Content selectKey1Content(List<Key1Content> content) {
        String screenLanguage = LocaleHelper.getLanguage(screen);
        Key1Content selectKey1Content = null;
        for (Key1Content keyContent : content) {
            if (!StringUtils.isNullOrEmpty(keyContent.getLang()) && keyContent.getLang().equalsIgnoreCase(screenLanguage)) {
                selectKey1Content = keyContent;
                break;
            } else if (!StringUtils.isNullOrEmpty(keyContent.getLang()) && keyContent.getLang().equalsIgnoreCase(Language.ENGLISH.getLanguageCode())) {
                selectKey1Content = keyContent;
            }
        }

        return selectKey1Content == null ? Key1Content.Companion.getDefaultKey1Content() : selectKey1Content;
    }

    /**
     * Benefit text colour follows the key: Key 2 uses one colour and every other type uses the Key
     * 3 colour. Each row gets a 10dp bottom margin.
     */
    private void addBenefitItem(LinearLayout parentLayout, String content, TYPE type) {
        LayoutInflater inflater = LayoutInflater.from(screen);
        View benefitItem = inflater.inflate(R.layout.benefit_list_item, (ViewGroup) screen.getWindow().getDecorView(), false);
        TextView benefitText = benefitItem.findViewById(R.id.benefit_text);
        benefitText.setTextColor(ContextCompat.getColor(screen, type == TYPE.FINISH_1_FREE_LESSON ? R.color.popup_pro_key2_benefit_text_color : R.color.popup_pro_key3_benefit_text_color));
        benefitText.setText(content);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.setMargins(0, 0, 0, (int) ViewUtils.convertDpToPixel(10, screen));
        benefitItem.setLayoutParams(linearLayoutParams);
        parentLayout.addView(benefitItem);
    }

    /**
     * Only non-empty optional fields are added, so absent keys mean empty values. Nothing is
     * recorded without a tracker.
     */
    private void trackPopupShown(String buttonPressed, String title, String buttonLink, String keyName, String subtitle, String buttonText, String backgroundImage, String campaign, String source, String version) {
        if (analyticsTracker == null) {
            return;
        }
        Map<String, Object> eventParams = new HashMap<>();
        eventParams.put("From", fromScreen);
        eventParams.put("Title", title);

        if (!StringUtils.isNullOrEmpty(buttonLink)) {
            eventParams.put("Link", buttonLink);
        }

        ContentHolder contentHolder = GlobalContext.get(GlobalContext.CONTENT_HOLDER);
        if (contentHolder != null) {
            eventParams.put("Lesson Finished Count", contentHolder.getLessonFinishedCount());
        }
        eventParams.put("Button Pressed", buttonPressed);
        eventParams.put("ID", keyName);

        if (!StringUtils.isNullOrEmpty(subtitle)) {
            eventParams.put("Subtitle Text", subtitle);
        }

        if (!StringUtils.isNullOrEmpty(buttonText)) {
            eventParams.put("Button Text", buttonText);
        }

        if (!StringUtils.isNullOrEmpty(backgroundImage)) {
            eventParams.put("Background URL", backgroundImage);
        }

        if (!StringUtils.isNullOrEmpty(campaign)) {
            eventParams.put("Campaign", campaign);
        }

        if (!StringUtils.isNullOrEmpty(source)) {
            eventParams.put("Source", source);
        }

        if (!StringUtils.isNullOrEmpty(version)) {
            eventParams.put("Version", version);
        }

        analyticsTracker.recordEventWithParams(AnalyticsEvent.UPGRADE_TO_PRO_POPUP_SHOWN, eventParams);
    }

    /**
     * Rows for the v3 comparison table. "check_icon" and "lock_icon" are markers that show an
     * icon; any other value is shown as text.
     */
    private class BenefitAdapter extends ArrayAdapter<ProPopupBenefit> {
        private final Context context;
        private final List<ProPopupBenefit> benefitList;

        BenefitAdapter(@NonNull Context context, int resource, @NonNull List<ProPopupBenefit> objects) {
            super(context, resource, objects);
            this.context = context;
            this.benefitList = objects;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View listItem = convertView;
            // A recycled row is reused, so every branch below sets both visibility and content to
            // clear the old state.
            if (listItem == null)
                listItem = LayoutInflater.from(context).inflate(R.layout.key1_v3_benefit_item_layout, parent, false);

            ProPopupBenefit currentItem = benefitList.get(position);

            TextView benefitFeature = listItem.findViewById(R.id.benefit_feature);
            TextView proText = listItem.findViewById(R.id.pro_text);
            TextView freeText = listItem.findViewById(R.id.free_text);
            ImageView proIcon = listItem.findViewById(R.id.pro_icon);
            ImageView freeIcon = listItem.findViewById(R.id.free_icon);

            benefitFeature.setText(currentItem.getBenefitFeature());

            // equals is called on the value itself, so a null benefit_free or benefit_pro from the
            // config would throw here.
            if (currentItem.getBenefitFree().equals("check_icon")) {
                freeText.setVisibility(View.GONE);
                freeIcon.setVisibility(View.VISIBLE);
                freeIcon.setImageResource(R.drawable.key1_v3_benefit_check_icon);
            } else if (currentItem.getBenefitFree().equals("lock_icon")) {
                freeText.setVisibility(View.GONE);
                freeIcon.setVisibility(View.VISIBLE);
                freeIcon.setImageResource(R.drawable.key1_v3_benefit_cross_icon);
            } else {
                freeText.setVisibility(View.VISIBLE);
                freeIcon.setVisibility(View.GONE);
                freeText.setText(currentItem.getBenefitFree());
            }

            if (currentItem.getBenefitPro().equals("check_icon")) {
                proText.setVisibility(View.GONE);
                proIcon.setVisibility(View.VISIBLE);
                proIcon.setImageResource(R.drawable.key1_v3_benefit_check_icon);
            } else if (currentItem.getBenefitPro().equals("lock_icon")) {
                proText.setVisibility(View.GONE);
                proIcon.setVisibility(View.VISIBLE);
                proIcon.setImageResource(R.drawable.key1_v3_benefit_cross_icon);
            } else {
                proText.setVisibility(View.VISIBLE);
                proIcon.setVisibility(View.GONE);
                proText.setText(currentItem.getBenefitPro());
            }

            // Odd rows get the tinted background and even rows white, which gives alternating
            // stripes.
            if ((position % 2) != 0) {
                listItem.setBackgroundColor(ContextCompat.getColor(context, R.color.key1_v3_pro_benefit_item_bg));
            } else {
                listItem.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            }

            return listItem;
        }
    }

    /**
     * onNext fires only for the continue or purchase path that opens the in-app screen. onCancel
     * fires after every cancel tap.
     */
    public interface ButtonPressListener {
        void onCancel();

        void onNext();
    }

    /**
     * NORMAL maps to Key 1, FINISH_1_FREE_LESSON to Key 2, and FINISH_ALL_FREE_LESSON to Key 3.
     */
    public enum TYPE {
        NORMAL, FINISH_1_FREE_LESSON, FINISH_ALL_FREE_LESSON
    }
}
