package us.brinonex.elsa.screens.iap;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.SkuDetails;
import com.bumptech.glide.Glide;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.brinonex.elsa.analytics.AnalyticsEvent;
import us.brinonex.elsa.analytics.AnalyticsTracker;
import us.brinonex.elsa.iap.helper.OneTimeOfferHelper;
import retrofit2.Call;
import retrofit2.Response;
import us.brinonex.elsa.R;
import us.brinonex.elsa.api.user.server.model.receive.purchase.InfoItem;
import us.brinonex.elsa.api.user.server.model.receive.purchase.ProductDetails;
import us.brinonex.elsa.api.user.server.model.receive.purchase.Special;
import us.brinonex.elsa.api.user.server.model.receive.purchase.Subscription;
import us.brinonex.elsa.api.user.server.client.UserServerClientConfig;
import us.brinonex.elsa.api.user.server.client.UserServerClientInterface;
import us.brinonex.elsa.firebase.model.DiscountContent;
import us.brinonex.elsa.firebase.model.DiscountPackages;
import us.brinonex.elsa.firebase.model.FirebaseJsonUtil;
import us.brinonex.elsa.firebase.model.GetProScreenModel;
import us.brinonex.elsa.firebase.model.LocalizedContent;
import us.brinonex.elsa.firebase.model.MainPaywallConfigurationModel;
import us.brinonex.elsa.firebase.model.OneTimeOffer;
import us.brinonex.elsa.firebase.model.OneTimeOfferText;
import us.brinonex.elsa.firebase.model.PackageDetails;
import us.brinonex.elsa.firebase.model.PaywallId;
import us.brinonex.elsa.firebase.model.PaywallToUse;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.gson.GsonFactory;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.prefs.model.OneTimeOfferTracker;
import us.brinonex.elsa.retrofit.CustomCallback;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.user.Language;
import us.brinonex.elsa.utils.AlertUtils;
import us.brinonex.elsa.utils.CustomProgressDialog;
import us.brinonex.elsa.utils.DateUtils;
import us.brinonex.elsa.utils.ListUtils;
import us.brinonex.elsa.utils.LocaleHelper;
import us.brinonex.elsa.utils.NetworkUtils;
import us.brinonex.elsa.utils.StringUtils;
import us.brinonex.elsa.utils.ViewUtils;

/**
 * Paywall screen for the Pro upgrade. It shows one of two layouts, chosen by the remote config key
 * "main_paywall_to_use": the test-b paywall or the older product list. It lists the products from
 * the server, with prices from the store where they are loaded. It can overlay a payment-method
 * chooser and a one-time offer, and it runs a countdown while a discount is active.
 */
public class UnlockElsaProScreen extends ScreenBase implements View.OnClickListener {
    //default unlock pro screen content, used when remote config has none
    private static final String DEFAULT_UNLOCK_PRO_CONFIG =
            "[{\"lang\":\"en\",\"title_text\":\"Unlock Vela Pro to learn faster\",\"benefit1_text\":\"6000+ lessons on exclusive topics\",\"benefit2_text\":\"Videos on popular words\",\"background_url\":\"https://content-media.vela.example/_extras_/unlock_bg@3x.jpg\",\"terms_text\":\"Yearly subscription automatically renews each year, quarterly subscription automatically renews every 3 months, and monthly subscriptions automatically renews each month. Cancel anytime in Subscriptions on Google Play.\",\"items\":[{\"package\":\"one_month\",\"title_text\":\"1 Month\",\"description_text\":\"Billed monthly\"},{\"package\":\"three_months\",\"title_text\":\"3 Months\",\"description_text\":\"Billed quarterly\"},{\"package\":\"one_year\",\"title_text\":\"1 Year\",\"description_text\":\"Billed Yearly\",\"banner_text\":\"Super Saving\"}]},"
                    + "{\"lang\":\"vi\",\"title_text\":\"\\\"M\u1edf kho\u00e1\\\" VELA PRO ngay \u0111\u1ec3 kh\u00e1m ph\u00e1 h\u00e0ng ng\u00e0n \u0111i\u1ec1u hay.\",\"benefit1_text\":\"6,000+ b\u00e0i h\u1ecdc vui, b\u1ed5 \u00edch\",\"benefit2_text\":\"S\u1edf h\u1eefu gia s\u01b0 ti\u1ebfng Anh trong l\u00f2ng b\u00e0n tay, 24 gi\u1edd 7 ng\u00e0y\",\"background_url\":\"https://content-media.vela.example/_extras_/unlock_bg@3x.jpg\",\"terms_text\":\"Kho\u1ea3n h\u1ecdc ph\u00ed h\u00e0ng n\u0103m s\u1ebd \u0111\u01b0\u1ee3c t\u1ef1 \u0111\u1ed9ng gia h\u1ea1n m\u1ed7i n\u0103m, h\u1ecdc ph\u00ed h\u00e0ng qu\u00fd s\u1ebd \u0111\u01b0\u1ee3c t\u1ef1 \u0111\u1ed9ng gia h\u1ea1n m\u1ed7i 3 th\u00e1ng, v\u00e0 h\u1ecdc ph\u00ed h\u00e0ng th\u00e1ng s\u1ebd \u0111\u01b0\u1ee3c t\u1ef1 \u0111\u1ed9ng gia h\u1ea1n m\u1ed7i th\u00e1ng. B\u1ea1n c\u00f3 th\u1ec3 hu\u1ef7 gia h\u1ea1n b\u1ea5t c\u1ee9 l\u00fac n\u00e0o trong c\u00e0i \u0111\u1eb7t gia h\u1ea1n tr\u00ean\",\"items\":[{\"package\":\"one_month\",\"title_text\":\"1 th\u00e1ng\",\"description_text\":\"Thanh to\u00e1n h\u1eb1ng th\u00e1ng\"},{\"package\":\"three_months\",\"title_text\":\"3 th\u00e1ng\",\"description_text\":\"Thu ph\u00ed h\u1eb1ng qu\u00fd\"},{\"package\":\"one_year\",\"title_text\":\"1 n\u0103m\",\"description_text\":\"Thu ph\u00ed h\u1eb1ng n\u0103m\",\"banner_text\":\"Ti\u1ebft ki\u1ec7m nh\u1ea5t\"}]},"
                    + "{\"lang\":\"ja\",\"title_text\":\"Unlock VELA PRO to get unlimited access to all lessons\",\"benefit1_text\":\"6000\u4ee5\u4e0a\u306eVELA Pro\u30ec\u30c3\u30b9\u30f3\",\"benefit2_text\":\"\u4eba\u6c17\u30ef\u30fc\u30c9\u306e\u52d5\u753b\",\"background_url\":\"https://content-media.vela.example/_extras_/unlock_bg@3x.jpg\",\"terms_text\":\"\u5e74\u4f1a\u54e1\u306f\u6bce\u5e74\u81ea\u52d5\u7684\u306b\u66f4\u65b0\u3055\u308c\u30013\u30f6\u6708\u4f1a\u54e1\u306f3\u30f6\u6708\u6bce\u306b\u81ea\u52d5\u7684\u306b\u66f4\u65b0\u3055\u308c\u3001\u6708\u4f1a\u54e1\u306f\u6bce\u6708\u81ea\u52d5\u7684\u306b\u66f4\u65b0\u3055\u308c\u307e\u3059\u3002Google Play\u306e\u30b5\u30d6\u30b9\u30af\u30ea\u30d7\u30b7\u30e7\u30f3\u3067\u3044\u3064\u3067\u3082\u30ad\u30e3\u30f3\u30bb\u30eb\u3057\u3066\u3044\u305f\u3060\u3051\u307e\u3059\u3002\",\"items\":[{\"package\":\"one_month\",\"title_text\":\"1\u30f6\u6708\",\"description_text\":\"\u6bce\u6708\u8acb\u6c42\u3055\u308c\u307e\u3059\"},{\"package\":\"three_months\",\"title_text\":\"3\u30f6\u6708\",\"description_text\":\"\u56db\u534a\u671f\u3054\u3068\u306b\u8acb\u6c42\"},{\"package\":\"one_year\",\"title_text\":\"1\u5e74\",\"description_text\":\"1\u5e74\u3054\u3068\u306b\u304c\u8acb\u6c42\u3055\u308c\u307e\u3059\",\"banner_text\":\"\u30b9\u30fc\u30d1\u30fc\u30bb\u30fc\u30d3\u30f3\u30b0\"}]}]";

    private static final String DEFAULT_PAYWALL_IDENTIFIER = "{\"id\": \"paywall_current\"}";

    //default content of the test b paywall, used when remote config is unavailable
    private static final String DEFAULT_PAYWALL_CONTENT =
            "{\"id\":\"paywall_test_b\",\"background_image\":\"https://content-media.vela.example/_extras_/backgrounds/paywall_test_b_bg.png\",\"top_icon\":\"https://content-media.vela.example/_extras_/main_paywall_top_icon.png\",\"localizedContent\":["
                    + "{\"lang\":\"en\",\"header_text\":\"Unlock VELA PRO!\",\"bullets\":[\"Access to 1,600+ Lessons\",\"Personal Coaching\",\"Session Summary Analysis\"],\"packages\":[{\"package\":\"one_year\",\"banner_text\":\"Most Popular\",\"title_text\":\"1 Year Plan\",\"price_suffix\":\" Yearly\"},{\"package\":\"three_months\",\"title_text\":\"3 Month Plan\",\"price_suffix\":\" Quarterly\"},{\"package\":\"one_month\",\"title_text\":\"Monthly Plan\",\"price_suffix\":\" Monthly\"}],\"terms_text\":\"Yearly subscription automatically renews each year, quarterly subscription automatically renews every 3 months, and monthly subscriptions automatically renews each month. Cancel anytime in Subscriptions on Google Play.\"},"
                    + "{\"lang\":\"vi\",\"header_text\":\"\u201cM\u1edf kho\u00e1\u201d\\n VELA PRO!\",\"bullets\":[\"1,600+ b\u00e0i h\u1ecdc v\u1edbi h\u01a1n 40 ch\u1ee7 \u0111\u1ec1\",\"H\u1ecdc 1 k\u00e8m 1 v\u1edbi Vela\",\"B\u1ea3ng t\u1ed5ng k\u1ebft cu\u1ed1i ng\u00e0y\"],\"packages\":[{\"package\":\"one_year\",\"banner_text\":\"Ti\u1ebft ki\u1ec7m nh\u1ea5t!\",\"title_text\":\"G\u00f3i 1 N\u0103m\",\"price_suffix\":\" n\u0103m\"},{\"package\":\"three_months\",\"title_text\":\"G\u00f3i 3 Th\u00e1ng\",\"price_suffix\":\" h\u1eb1ng qu\u00fd\"},{\"package\":\"one_month\",\"title_text\":\"G\u00f3i 1 Th\u00e1ng\",\"price_suffix\":\" h\u1eb1ng th\u00e1ng\"}],\"terms_text\":\"Kho\u1ea3n h\u1ecdc ph\u00ed h\u00e0ng n\u0103m s\u1ebd \u0111\u01b0\u1ee3c t\u1ef1 \u0111\u1ed9ng gia h\u1ea1n m\u1ed7i n\u0103m, h\u1ecdc ph\u00ed h\u00e0ng qu\u00fd s\u1ebd \u0111\u01b0\u1ee3c t\u1ef1 \u0111\u1ed9ng gia h\u1ea1n m\u1ed7i 3 th\u00e1ng, v\u00e0 h\u1ecdc ph\u00ed h\u00e0ng th\u00e1ng s\u1ebd \u0111\u01b0\u1ee3c t\u1ef1 \u0111\u1ed9ng gia h\u1ea1n m\u1ed7i th\u00e1ng. B\u1ea1n c\u00f3 th\u1ec3 hu\u1ef7 gia h\u1ea1n b\u1ea5t c\u1ee9 l\u00fac n\u00e0o trong c\u00e0i \u0111\u1eb7t gia h\u1ea1n tr\u00ean\"},"
                    + "{\"lang\":\"ja\",\"header_text\":\"VELA PRO\u306e\u30ed\u30c3\u30af\u3092\u89e3\u9664!\",\"bullets\":[\"1,600+\u306e\u30ec\u30c3\u30b9\u30f3\u3067\u3088\u308a\u65e9\u304f\u5b66\u3079\u308b\",\"Vela\u306e\u30b3\u30fc\u30c1\u30f3\u30b0\u6a5f\u80fd\u3067\u767a\u97f3\u3092\u6539\u5584\u3067\u304d\u308b\",\"\u30ec\u30c3\u30b9\u30f3\u306e\u307e\u3068\u3081\u3068\u8a55\u4fa1\u306e\u5206\u6790\u3092\u3082\u3089\u3048\u308b\"],\"packages\":[{\"package\":\"one_year\",\"banner_text\":\"\u4eba\u6c17\u5546\u54c1\uff01\",\"title_text\":\"\u5e74\u984d\u5951\u7d04\",\"price_suffix\":\" 1\u5e74\u3042\u305f\u308a \"},{\"package\":\"three_months\",\"title_text\":\"3\u30f6\u6708\u5951\u7d04\",\"price_suffix\":\" 3\u30f6\u6708\u6bce\"},{\"package\":\"one_month\",\"title_text\":\"\u6708\u984d\u5951\u7d04\",\"price_suffix\":\" \u6708\u984d\"}],\"terms_text\":\"\u5e74\u4f1a\u54e1\u306f\u6bce\u5e74\u81ea\u52d5\u7684\u306b\u66f4\u65b0\u3055\u308c\u30013\u30f6\u6708\u4f1a\u54e1\u306f3\u30f6\u6708\u6bce\u306b\u81ea\u52d5\u7684\u306b\u66f4\u65b0\u3055\u308c\u3001\u6708\u4f1a\u54e1\u306f\u6bce\u6708\u81ea\u52d5\u7684\u306b\u66f4\u65b0\u3055\u308c\u307e\u3059\u3002Google Play\u306e\u30b5\u30d6\u30b9\u30af\u30ea\u30d7\u30b7\u30e7\u30f3\u3067\u3044\u3064\u3067\u3082\u30ad\u30e3\u30f3\u30bb\u30eb\u3057\u3066\u3044\u305f\u3060\u3051\u307e\u3059\u3002\"}]}";

    private AlertDialog dialog;
    private RelativeLayout paymentOptionsLayout;
    private RelativeLayout oneTimeOfferLayout;
    private GooglePlayServPaymentHelper purchaseManager;
    private ListView productList;
    private String selectedSku;
    private AnalyticsTracker analytics;
    private OneTimeOfferHelper offerHelper;
    private CodHelper codPaymentDialog;
    private FirebaseRemoteConfig remoteConfig;
    private List<String> packageIds = new ArrayList<>();

    //Individuals In-app products
    private List<SkuDetails> skuDetailsList = new ArrayList<>();

    //Discount
    private String discountCode = "";
    private ScrollView scrollView;
    private LinearLayout titleLayoutTimer;
    private TextView titleView, renewsAtOriginalPrice;
    private CountDownTimer countDownTimer;
    private DiscountPackages discountOffer;
    private GetProScreenModel paywallConfig;
    private Map<ProductDetails, PackageDetails> planMetas;

    private boolean upgradeScreenLogged = false, duplicatePayment = false;

    private boolean paywallTestB = false;
    private MainPaywallConfigurationModel paywallContent;
    private LocalizedContent localizedContent;

    @Override
    public String getScreenName() {
        return "Unlock Vela Pro Screen";
    }

    private final class ProductListViewHolder {
        TextView title;
        TextView price;
        TextView description;
        TextView bannerText;
    }

    private final class PaymentModeViewHolder {
        TextView paymentModeText;
        TextView saleBannerText;
    }

    private final class PaywallItemViewHolder {
        TextView title, price, bestSellerBannerText;
        RelativeLayout paywallItemLayout;
    }

    private static final class SkuOption {
        private final String price;
        private final String originalPrice;
        private final String sku;

        private SkuOption(String price, String originalPrice, String sku) {
            this.price = price;
            this.originalPrice = originalPrice;
            this.sku = sku;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        remoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);

        //get active paywall
        Object paywallIdentifier = GsonFactory.fromJson(
                (remoteConfig != null) ? remoteConfig.getString("main_paywall_to_use") : DEFAULT_PAYWALL_IDENTIFIER,
                PaywallToUse.class);

        // A value that does not parse leaves paywallTestB false, so the older layout is used.
        if (paywallIdentifier instanceof PaywallToUse) {
            paywallTestB = StringUtils.equals(((PaywallToUse) paywallIdentifier).getId(), PaywallId.PAYWALL_TEST_B.getId());
        }

        if (paywallTestB) {
            //get Paywall content from remote config
            Object paywallConf = GsonFactory.fromJson((remoteConfig != null) ?
                    remoteConfig.getString("android_main_paywall_configuration") : DEFAULT_PAYWALL_CONTENT, MainPaywallConfigurationModel.class);

            if (paywallConf instanceof MainPaywallConfigurationModel) {
                paywallContent = (MainPaywallConfigurationModel) paywallConf;
                localizedContent = findLocalizedContent();
            } else {
                loadPaywallConfig();
            }
        } else {
            loadPaywallConfig();
        }

        // The layout must be chosen only after the paywall loading above, because
        // loadPaywallConfig can switch paywallTestB off.
        int layout = paywallTestB ? R.layout.activity_main_paywall_layout : R.layout.activity_v2_unlock_pro_screen_google_play;

        setContentView(layout);

        titleView = (TextView) findViewById(R.id.title);
        titleLayoutTimer = (LinearLayout) findViewById(R.id.title_layout_timer);
        analytics = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
        paymentOptionsLayout = (RelativeLayout) findViewById(R.id.multiple_payment_options_layout);
        paymentOptionsLayout.setVisibility(View.GONE);
        // Consumes all touches, so taps on the overlay never reach the product list behind it.
        paymentOptionsLayout.setOnTouchListener((v, event) -> true);

        codPaymentDialog = new CodHelper(this, analytics);

        //initialize one time offer popup layout
        oneTimeOfferLayout = (RelativeLayout) findViewById(R.id.one_time_offer_layout);

        //instantiate a purchase manager
        purchaseManager = new GooglePlayServPaymentHelper(this);

        offerHelper = new OneTimeOfferHelper(this, GlobalContext.get(GlobalContext.PREFS));

        setFinishOnTouchOutside(false);

        TextView restorePurchase = (TextView) findViewById(R.id.tvRestorePurchase);
        restorePurchase.setOnClickListener(this);
        restorePurchase.setVisibility(View.VISIBLE);

        //Load discount
        DiscountContent content = loadDiscount();

        TextView bottomTextTerms = (TextView) findViewById(R.id.auto_subscription);

        //Background image
        ImageView bgImage = (ImageView) findViewById(R.id.background_image);

        //Benefits
        LinearLayout benefitsLayout = (LinearLayout) findViewById(R.id.benefits_layout);

        List<String> benefits = new ArrayList<>();
        if (paywallTestB) {
            scrollView = (ScrollView) findViewById(R.id.paywall_test_b_scrollview);
            if (!StringUtils.isNullOrEmpty(localizedContent.getTermsText())) {
                bottomTextTerms.setText(localizedContent.getTermsText());
            }
            String imageUrl = paywallContent.getBackgroundImage();
            Uri backgroundImageUri = Uri.parse(StringUtils.isNullOrEmpty(imageUrl) ? "" : imageUrl);
            ViewUtils.loadImage(this, bgImage, backgroundImageUri, R.drawable.default_pro_screen_bg);

            ImageView toplIcon = (ImageView) findViewById(R.id.top_icon);
            Uri topIconUrl = Uri.parse(StringUtils.isNullOrEmpty(paywallContent.getTopIcon()) ? "" : paywallContent.getTopIcon());
            Glide.with(this)
                    .load(topIconUrl).into(toplIcon);

            //Benefits
            if (!ListUtils.isNullOrEmpty(localizedContent.getBullets())) {
                benefits = localizedContent.getBullets();
            }
        } else {
            if (!StringUtils.isNullOrEmpty(paywallConfig.getTermsText())) {
                bottomTextTerms.setText(paywallConfig.getTermsText());
            }

            String imageUrl = paywallConfig.getBackgroundUrl();
            Uri backgroundImageUri = Uri.parse(StringUtils.isNullOrEmpty(imageUrl) ? "" : imageUrl);
            ViewUtils.loadImage(this, bgImage, backgroundImageUri, R.drawable.default_pro_screen_bg);

            if (!StringUtils.isNullOrEmpty(paywallConfig.getBenefit1())) {
                benefits.add(paywallConfig.getBenefit1());
            }
            if (!StringUtils.isNullOrEmpty(paywallConfig.getBenefit2())) {
                benefits.add(paywallConfig.getBenefit2());
            }
            if (!StringUtils.isNullOrEmpty(paywallConfig.getBenefit3())) {
                benefits.add(paywallConfig.getBenefit3());
            }
        }

        //add all benefits to the layout
        for (String benefit : benefits) {
            addBenefit(benefitsLayout, benefit);
        }

        renewsAtOriginalPrice = (TextView) findViewById(R.id.renews_at_original_price);
        renewsAtOriginalPrice.setText(TextUtils.concat("*" + getString(R.string.renews_at_original_price)));

        // The timer header needs both a discount code and its content. The first call is
        // overridden below when the discount shows no timer.
        if (StringUtils.isNullOrEmpty(discountCode) || content == null) {
            setOfferTitleVisible(true);
        } else {
            setOfferTitleVisible(false);

            TextView offerTitle = (TextView) findViewById(R.id.offer_title);
            TextView offerTimer = (TextView) findViewById(R.id.offer_timer);

            offerTitle.setText(content.getText());

            boolean discountAvailable = discountOffer.isTimer();

            if (discountAvailable) {
                long millisInFuture = DiscountUtils.getExpireTimeMillis();
                startCountDown(millisInFuture, offerTimer);

                if (analytics == null) {
                    analytics = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
                }

                if (analytics != null) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("Text", content.getText());
                    params.put("Percentage", discountOffer.getPercentage());

                    if (!StringUtils.isNullOrEmpty(discountOffer.getStartTimer())) {
                        String discountDate = DateUtils.formatDateString(discountOffer.getStartTimer());
                        params.put("Start Date", discountDate);
                    }

                    if (!StringUtils.isNullOrEmpty(discountOffer.getEndTimer())) {
                        String endDate = DateUtils.formatDateString(discountOffer.getEndTimer());
                        params.put("End Date", endDate);
                    }

                    analytics.recordEventWithParams(AnalyticsEvent.DISCOUNT_SEEN, params);
                }
            }

            setOfferTitleVisible(!discountAvailable);
        }

        // Read once here, so all rows use the same answer for the life of the screen.
        duplicatePayment = isDuplicatePayment();

        //instantiate list view
        productList = (ListView) findViewById(R.id.product_list);
        // Invisible rather than gone until an adapter is set, so the layout keeps its place.
        productList.setVisibility(View.INVISIBLE);

        ImageView closeIcon = (ImageView) findViewById(R.id.close_icon);
        closeIcon.setOnClickListener(this);

        //Load purchase items
        loadProducts();
    }

    /**
     * Picks the localized paywall content for the device language and falls back to the "en"
     * entry. An exact language match wins and ends the search. An English entry that comes before
     * it is only held as the fallback. Returns null when the list is empty or holds neither
     * language.
     */
    private LocalizedContent findLocalizedContent() {
        LocalizedContent targetedContent = null;

        if (!ListUtils.isNullOrEmpty(paywallContent.getLocalizedContent())) {
            String langCode = LocaleHelper.getLanguage(UnlockElsaProScreen.this);

            //get localized content for user locale and english locale
            for (LocalizedContent content : paywallContent.getLocalizedContent()) {
                if (StringUtils.equals(content.getLanguage(), Language.ENGLISH.getLanguageCode())) {
                    targetedContent = content;
                }

                if (StringUtils.equals(content.getLanguage(), langCode)) {
                    targetedContent = content;
                    break;
                }
            }
        }

        return targetedContent;
    }

    /**
     * Loads the older paywall config and forces paywallTestB off. The test-b path also calls this
     * when its content does not parse, so the matching layout and adapter get used. An empty
     * remote value falls back to the built-in JSON. A null result falls back to
     * PaywallConfig.getDefault(), so paywallConfig is never null afterwards.
     */
    private void loadPaywallConfig() {
        paywallTestB = false;
        String config = (remoteConfig != null) ? remoteConfig.getString("flag_unlock_pro_v2_android")
                : DEFAULT_UNLOCK_PRO_CONFIG;

        String defValue = !StringUtils.isNullOrEmpty(config) ? config : DEFAULT_UNLOCK_PRO_CONFIG;
        Object obj = FirebaseJsonUtil.getObjectByLang(LocaleHelper.getLanguage(UnlockElsaProScreen.this), "flag_unlock_pro_v2_android", defValue, GetProScreenModel[].class);
        paywallConfig = (obj != null) ? (GetProScreenModel) obj : GetProScreenModel.getDefault();
    }

    /**
     * Warns before a new purchase only when the remote flag is on and the current subscription has
     * more than 14 days left. For example, 15 days left gives true and 14 gives false.
     */
    private boolean isDuplicatePayment() {
        boolean duplicatePayment = remoteConfig != null && remoteConfig.getBoolean("flag_duplicate_payment");
        boolean duplicate = false;

        if (duplicatePayment) {
            Subscription sub = SubscriptionUtils.getCurrentSubscription();
            if (sub != null && sub.getDaysToEnd() > 14) {
                duplicate = true;
            }
        }

        return duplicate;
    }

    private void showLoadError() {
        AlertUtils.showRetryDialog(UnlockElsaProScreen.this,
                getString(R.string.failed_to_load_purchase_items),
                getString(R.string.retry_fetching_items), new AlertUtils.DialogListener() {
                    @Override
                    public void onPositiveClick() {
                        fetchProducts(true);
                    }

                    @Override
                    public void onNegativeClick() {
                        finish();
                    }
                });
    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Shows cached products at once and refreshes them in the background. With no cache it fetches
     * while the user waits. It is also called again when the discount countdown ends.
     */
    private void loadProducts() {
        Preference user = GlobalContext.get(GlobalContext.PREFS);
        if (user == null) {
            showLoadError();
            return;
        }

        List<ProductDetails> productDetailsList = user.getProductList();
        if (productDetailsList != null && !productDetailsList.isEmpty()) {
            //fetch and show products
            fetchProducts(false);

            showProducts(productDetailsList);

            // The timer header stays only while a discount is active and the first product has a
            // matching special.
            Special promotion = findSpecial(productDetailsList.get(0));
            setOfferTitleVisible(StringUtils.isNullOrEmpty(discountCode) || (promotion == null));
        } else {
            //fetch and show products
            fetchProducts(true);
            setOfferTitleVisible(true);
        }
    }

    /**
     * Reads the current discount and sets discountCode. discountCode is empty when discounts are
     * disabled, and every price and sku choice on the screen branches on it. It also tags
     * analytics with the offer as JSON.
     */
    private DiscountContent loadDiscount() {
        discountOffer = DiscountUtils.getDiscountPackages();
        if (discountOffer != null) {
            if (analytics != null) {
                analytics.setUserProperty("abtest discount_packages_v2", GsonFactory.get().toJson(discountOffer));
            }
        }

        DiscountContent discountContent = DiscountUtils.getDiscountContent(UnlockElsaProScreen.this, discountOffer);
        discountCode = DiscountUtils.isDiscountValid() ? discountOffer.getPercentage() : "";
        return discountContent;
    }

    public void hidePaymentOptions() {
        if (paymentOptionsLayout != null) {
            paymentOptionsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back closes layers from the top down: the COD dialog first, then the payment chooser. Next
     * it shows a one-time offer if one matches the listed packages and has both content and a
     * loaded store price. Only after all that does it leave. Once the offer overlay is visible,
     * back leaves without showing it again.
     */
    @Override
    public void onBackPressed() {
        if (codPaymentDialog != null && codPaymentDialog.isCodScreenVisible()) {
            codPaymentDialog.closeCodScreen(false);
        } else if (paymentOptionsLayout.getVisibility() == View.VISIBLE) {
            paymentOptionsLayout.setVisibility(View.GONE);
        } else if (oneTimeOfferLayout.getVisibility() != View.VISIBLE) {
            OneTimeOfferHelper.OneTimeOfferHolder row = offerHelper.getOneTimeOffer(packageIds);
            OneTimeOffer oneTimeOffer = (row != null) ? row.getOffer() : null;

            if (oneTimeOffer != null) {
                OneTimeOfferText content = offerHelper.getOneTimeOfferTexts(oneTimeOffer);
                SkuOption option = findSkuOption(oneTimeOffer.getOfferPackage());

                if (content != null && option != null) {
                    showOneTimeOffer(oneTimeOffer, row.getKey(), row.getExitCount(), content, option);
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_icon:
                onBackPressed();
                break;
            case R.id.tvRestorePurchase:
                if (purchaseManager != null) {
                    purchaseManager.doRestore(false);
                }
                break;
        }
    }

    private void addBenefit(@NonNull LinearLayout benefitsLayout, String title) {
        //benefits
        View benefitListItem = LayoutInflater.from(this).inflate(paywallTestB ?
                R.layout.paywall_benefit_list_item : R.layout.benefit_list_item, (ViewGroup) UnlockElsaProScreen.this.getWindow()
                .getDecorView(), false);
        TextView benefitText = (TextView) benefitListItem.findViewById(R.id.benefit_text);
        benefitText.setText(title);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        int dpSpace = paywallTestB ? getResources().getDimensionPixelSize(R.dimen.paywall_benefits_space_margin) :
                ViewUtils.dpToPx(10f, this);
        layoutParams.setMargins(0, 0, 0, dpSpace);

        benefitListItem.setLayoutParams(layoutParams);

        //add to layout
        benefitsLayout.addView(benefitListItem);
    }

    /**
     * With more than one payment mode it opens the chooser overlay. With one mode it goes straight
     * to a Google Play purchase.
     */
    private void showPaymentOptions(ProductDetails productDetails) {
        List<PaymentMode> paymentModeList =
                PaymentMode.getModesFromOptions(productDetails.getPaymentOptions(), productDetails.getPaymentOptions().getGooglePlayStore());
        if (paymentModeList.size() > 1) {
            //find close icon from the layout
            ImageView closeIconOptions = (ImageView) paymentOptionsLayout.findViewById(R.id.close_icon_options);
            closeIconOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    paymentOptionsLayout.setVisibility(View.GONE);
                }
            });

            TextView productPriceLabel = (TextView) paymentOptionsLayout.findViewById(R.id.price);
            productPriceLabel.setText(buildPriceText(productDetails, null));

            TextView productDesLabel = (TextView) paymentOptionsLayout.findViewById(R.id.product_description);
            productDesLabel.setText(productDetails.getDescription());

            //instantiate list view
            ListView paymentMethodList = (ListView) paymentOptionsLayout.findViewById(R.id.payment_method_list);
            //List Adapter
            PaymentModeAdapter listAdapter = new PaymentModeAdapter(this, R.layout.payment_mode_list,
                    paymentModeList, productDetails);
            paymentMethodList.setAdapter(listAdapter);

            //instamojo
            View instamojoLayout = paymentOptionsLayout.findViewById(R.id.instamojo_redeem_layout);
            // The redeem button shows only when that payment mode is offered and the remote flag
            // is on. It runs a restore, not a purchase.
            boolean instamojoButtonEnabled = this.remoteConfig != null && this.remoteConfig.getBoolean("flag_instamojo_redeem_button");
            if (containsInstamojo(paymentModeList) && instamojoButtonEnabled) {
                instamojoLayout.setVisibility(View.VISIBLE);
                TextView activateBtn = (TextView) paymentOptionsLayout.findViewById(R.id.activate_pro_button);

                activateBtn.setOnClickListener(v -> {
                    if (purchaseManager != null) {
                        purchaseManager.doRestore(false);
                    }
                });
            } else {
                instamojoLayout.setVisibility(View.GONE);
            }

            paymentOptionsLayout.setVisibility(View.VISIBLE);
        } else {
            onPurchase(productDetails, PaymentMode.GOOGLE_PLAY);
        }
    }

    /**
     * Blocks a new purchase for members who already have access. Credit-based memberships are told
     * to wait until their expiry date, and lifetime members are told they need nothing more.
     * Everyone else continues to the payment options.
     */
    private void showSubscriptionWarning(ProductDetails details) {
        Subscription sub = SubscriptionUtils.getCurrentSubscription();
        String currSubscription = (sub == null) ? "" : sub.getSubscription();

        if (currSubscription.contains("_credit")) {
            String expireAtDate = DateUtils.formatDateString(sub.getExpireAt());
            String message = String.format(getResources().getString(R.string.warning_message_switch_from_vouch_to_sub),
                    expireAtDate);

            String logMessage = "You are already a Pro member. Before buying a subscription, please wait until your Pro " +
                    "membership expires on [" + expireAtDate + "].";
            if (!StringUtils.isNullOrEmpty(logMessage) && analytics != null) {
                Map<String, Object> params = new HashMap<>();
                params.put("Text", logMessage);

                analytics.recordEventWithParams(AnalyticsEvent.INFO_MESSAGE_SHOWN, params);
            }

            showWarningDialog(message);
        } else if (currSubscription.contains("lifetime_membership")) {
            if (analytics != null) {
                Map<String, Object> params = new HashMap<>();
                params.put("Text", "You are already lifetime Pro member. You don\u2019t need to add more Pro access.");
                analytics.recordEventWithParams(AnalyticsEvent.INFO_MESSAGE_SHOWN, params);
            }

            showWarningDialog(getResources().getString(R.string.warning_message_lifetime));
        } else {
            showPaymentOptions(details);
        }
    }

    private void showProducts(List<ProductDetails> productList) {
       populateProducts(productList, false, false);
    }

    /**
     * The plain title and the countdown header are shown alternately. The "renews at original
     * price" note goes with the countdown. Text is only replaced when the config gives a non-empty
     * title.
     */
    private void setOfferTitleVisible(boolean visible) {
        titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
        titleLayoutTimer.setVisibility(visible ? View.GONE : View.VISIBLE);
        if (visible) {
            if (paywallTestB) {
                if (localizedContent != null && !StringUtils.isNullOrEmpty(localizedContent.getHeaderText())) {
                    titleView.setText(localizedContent.getHeaderText());
                }
            } else {
                if (this.paywallConfig != null && !StringUtils.isNullOrEmpty(this.paywallConfig.getTitle())) {
                    titleView.setText(this.paywallConfig.getTitle());
                }
            }
        }

        renewsAtOriginalPrice.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * Requests products from the server. A discount code switches the request to the discounted
     * endpoint. With showProgressDialog false it is a silent background refresh: no spinner, and
     * no error when offline or failing.
     */
    private void fetchProducts(boolean showProgressDialog) {
        boolean networkAvailable = NetworkUtils.isNetworkAvailable(showProgressDialog);

        if (!networkAvailable) {
            if (showProgressDialog) {
                showLoadError();
            }

            return;
        }

        Call<List<ProductDetails>> products;
        final CustomProgressDialog
                handle = showProgressDialog ? AlertUtils.getCustomProgressDialog(UnlockElsaProScreen.this, getString(R.string.fetching_purchase_items)) : null;

        if (handle != null) {
            handle.setCancelable(false);
            handle.show();
        }

        UserServerClientInterface productService = UserServerClientConfig.getUserServerInterface();

        products = StringUtils.isNullOrEmpty(discountCode) ? productService.getCatalog("android") : productService.getCatalog("android", discountCode);

        products.enqueue(new CustomCallback<List<ProductDetails>>() {
            @Override
            public void response(Call<List<ProductDetails>> call, Response<List<ProductDetails>> response) {
                if (response.isSuccessful()) {
                    Preference user = GlobalContext.get(GlobalContext.PREFS);
                    if (user != null) {
                        // The cache is written before the closed check, so the next open of the
                        // screen can show these products at once.
                        user.updateProductList(response.body());
                    }

                    List<ProductDetails> products = response.body();

                    // The response may come back after the screen is gone. Views must not be
                    // touched then.
                    if (isActivityClosed()) {
                        return;
                    } else {
                        //populate this on list
                        populateProducts(products, showProgressDialog, true);
                    }

                    if ((handle != null) && handle.isShowing()) {
                        handle.dismiss();
                    }

                    Special promotion = ((products == null) || products.isEmpty() ?
                            null : findSpecial(products.get(0)));
                    setOfferTitleVisible(StringUtils.isNullOrEmpty(discountCode) || (promotion == null));
                } else {
                    dismissFetchDialog(handle);
                }
            }

            @Override
            public void failure(Call<List<ProductDetails>> call, Throwable t) {
                dismissFetchDialog(handle);
            }
        });
    }

    /**
     * Prefers the price from the store details whose f() equals the product's Google Play sku and
     * falls back to the server price. Returns "" for a null product. It also returns "" before
     * store details have loaded, even when the server has a price.
     */
    private String getPriceText(ProductDetails product) {
        String price = "";

        if (product != null && !ListUtils.isNullOrEmpty(skuDetailsList)) {
            for (SkuDetails sku : skuDetailsList) {
                if (StringUtils.equals(sku.getSku(), product.getPaymentOptions().getGooglePlayStore())) {
                    price = sku.getPrice();
                    break;
                }
            }

            if (StringUtils.isNullOrEmpty(price)) {
                price = product.getPrice();
            }
        }

        return price;
    }

    private final class ProductListAdapter extends ArrayAdapter<ProductDetails> {
        private final List<ProductDetails> products;

        ProductListAdapter(Context context, int textViewResourceId, List<ProductDetails> products) {
            super(context, textViewResourceId, products);
            this.products = products;
        }

        @NonNull
        @Override
        public View getView(int position, View row, ViewGroup parent) {
            ProductListViewHolder holder = null;
            if (row == null) {
                LayoutInflater inflater = LayoutInflater.from(UnlockElsaProScreen.this);
                row = inflater.inflate(R.layout.product_list_item_v2, parent, false);
                holder = new ProductListViewHolder();

                holder.title = (TextView) row.findViewById(R.id.product_title);
                holder.price = (TextView) row.findViewById(R.id.price);
                holder.description = (TextView) row.findViewById(R.id.product_description);
                holder.bannerText = (TextView) row.findViewById(R.id.popular_icon);
                row.setTag(holder);
            } else {
                holder = (ProductListViewHolder) row.getTag();
            }

            // With plan metas set, products without one were already removed from the list, so the
            // title and description fall back to the server values only when no metas apply.
            final ProductDetails details = products.get(position);
            final PackageDetails planMeta = findPlanMeta(details);
            if (details != null) {
                //apply title from plan meta
                String planTitle = ((planMeta != null) && !StringUtils.isNullOrEmpty(planMeta.getTitleText()))
                        ? planMeta.getTitleText() : details.getTitle();
                holder.title.setText(planTitle);

                // Banners from the config are hidden while a discount is active. The price builder
                // may then show the saving instead.
                String bannerText = (StringUtils.isNullOrEmpty(discountCode) && (planMeta != null) &&
                        !StringUtils.isNullOrEmpty(planMeta.getBannerText())) ? planMeta.getBannerText() : "";
                boolean isBestPackage = !StringUtils.isNullOrEmpty(bannerText);
                holder.bannerText.setVisibility(isBestPackage ? View.VISIBLE : View.INVISIBLE);
                holder.bannerText.setText(bannerText);

                //build sale price text
                SpannableString priceText = buildPriceText(details, holder.bannerText);
                holder.price.setText(priceText);

                String packageDescription = (planMeta != null) && !StringUtils.isNullOrEmpty(planMeta.getDescriptionText()) ? planMeta.getDescriptionText() : details.getDescription();
                holder.description.setText(packageDescription);
                holder.description.setVisibility(StringUtils.isNullOrEmpty(packageDescription) ? View.GONE : View.VISIBLE);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (duplicatePayment) {
                            showSubscriptionWarning(details);
                        } else {
                            showPaymentOptions(details);
                        }
                    }
                });
            }
            return row;
        }
    }

    private final class PaymentModeAdapter extends ArrayAdapter<PaymentMode> {
        private final List<PaymentMode> modes;
        private final ProductDetails details;

        PaymentModeAdapter(Context context, int textViewResourceId, List<PaymentMode> modes, ProductDetails details) {
            super(context, textViewResourceId, modes);
            this.modes = modes;
            this.details = details;
        }

        @NonNull
        @Override
        public View getView(int position, View row, ViewGroup parent) {
            PaymentModeViewHolder holder;
            if (row == null) {
                LayoutInflater inflater = LayoutInflater.from(UnlockElsaProScreen.this);
                row = inflater.inflate(R.layout.payment_mode_list, parent, false);
                holder = new PaymentModeViewHolder();
                holder.paymentModeText = (TextView) row.findViewById(R.id.payment_mode);
                holder.saleBannerText = (TextView) row.findViewById(R.id.renews_at_original_price);
                ImageView rightArrowIcon = (ImageView) row.findViewById(R.id.selection_arrow);

                row.setTag(holder);
            } else {
                holder = (PaymentModeViewHolder) row.getTag();
            }

            final PaymentMode paymentMode = modes.get(position);
            if (paymentMode != null) {
                // The renewal note only applies to Google Play.
                holder.saleBannerText.setVisibility(paymentMode == PaymentMode.GOOGLE_PLAY ? View.VISIBLE : View.GONE);
                holder.paymentModeText.setText(getString(paymentMode.getStringResId()));
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPurchase(details, paymentMode);
                    }
                });
            }
            return row;
        }
    }

    private final class PaywallItemAdapter extends ArrayAdapter<ProductDetails> {
        private final List<ProductDetails> productList;

        PaywallItemAdapter(Context context, int textViewResourceId, List<ProductDetails> products) {
            super(context, textViewResourceId, products);
            this.productList = products;
        }

        @NonNull
        @Override
        public View getView(int position, View row, ViewGroup parent) {
            PaywallItemViewHolder holder;
            if (row == null) {
                LayoutInflater inflater = LayoutInflater.from(UnlockElsaProScreen.this);
                row = inflater.inflate(R.layout.paywall_test_b_item_layout, parent, false);
                holder = new PaywallItemViewHolder();

                holder.title = (TextView) row.findViewById(R.id.product_title);
                holder.price = (TextView) row.findViewById(R.id.price);
                holder.bestSellerBannerText = (TextView) row.findViewById(R.id.popular_icon);
                holder.paywallItemLayout = (RelativeLayout) row.findViewById(R.id.content_layout);

                row.setTag(holder);
            } else {
                holder = (PaywallItemViewHolder) row.getTag();
            }

            final ProductDetails details = productList.get(position);
            final PackageDetails planMeta = findPlanMeta(details);

            // Rows without a plan meta are returned unfilled, so this list relies on the
            // reordering done by mapPlanMetas.
            if (details != null && planMeta != null) {
                //apply title from plan meta
                String planTitle = !StringUtils.isNullOrEmpty(planMeta.getTitleText()) ? planMeta.getTitleText() : details.getTitle();
                holder.title.setText(planTitle);

                String bannerText = (StringUtils.isNullOrEmpty(discountCode) && !StringUtils.isNullOrEmpty(planMeta.getBannerText())) ? planMeta.getBannerText() : "";
                boolean isHighlightedItem = !StringUtils.isNullOrEmpty(bannerText);

                holder.bestSellerBannerText.setText(bannerText);
                holder.bestSellerBannerText.setVisibility(StringUtils.isNullOrEmpty(bannerText) ? View.INVISIBLE : View.VISIBLE);

                highlightPlan(holder.paywallItemLayout, holder.title, isHighlightedItem);

                //build sale price text
                SpannableString priceText = buildPriceText(details, holder.bestSellerBannerText,
                        holder.paywallItemLayout, holder.title, planMeta.getPriceSuffix());
                holder.price.setText(priceText);

                row.setOnClickListener(v -> {
                    if (duplicatePayment) {
                        showSubscriptionWarning(details);
                    } else {
                        showPaymentOptions(details);
                    }
                });
            }

            return row;
        }
    }

    /**
     * Updates the timer once a second, with " *" pointing at the renewal note. At the end it
     * reloads the discount and products, so prices go back to normal once the offer expires.
     */
    private void startCountDown(long millisInFuture, TextView timerView) {
        countDownTimer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isActivityClosed()) {
                    return;
                }

                timerView.setText(TextUtils.concat(DateUtils.formatDuration(millisUntilFinished, false) + " *"));
            }

            @Override
            public void onFinish() {
                loadDiscount();
                loadProducts();

                cancel();
            }
        }.start();
    }

    /**
     * Builds the adapter for the active layout. Before that, it reorders products by plan meta and
     * asks the store for details on every base and special Google Play sku. Sku details are only
     * queried when preferences exist.
     */
    private void populateProducts(final List<ProductDetails> productList, boolean showProgressDialog, boolean forceUpdate) {
        final List<String> skuIds = new ArrayList<>();
        Preference user = GlobalContext.get(GlobalContext.PREFS);

        if (paywallTestB) {
            if (localizedContent != null) {
                mapPlanMetas(productList, localizedContent.getPackages());
            }
        } else {
            if (paywallConfig != null) {
                mapPlanMetas(productList, paywallConfig.getItems());
            }
        }

        if (user != null) {
            for (ProductDetails product : productList) {
                if (product != null && product.getPaymentOptions() != null &&
                        !StringUtils.isNullOrEmpty(product.getPaymentOptions().getGooglePlayStore())) {
                    skuIds.add(product.getPaymentOptions().getGooglePlayStore());
                    List<Special> specialList = product.getSpecial();

                    if ((specialList != null) && !specialList.isEmpty()) {
                        for (Special s : product.getSpecial()) {
                            if ((s.getPaymentOptions() != null) &&
                                    !StringUtils.isNullOrEmpty(s.getPaymentOptions().getGooglePlayStore())) {
                                skuIds.add(s.getPaymentOptions().getGooglePlayStore());
                            }
                        }
                    }
                }
            }

            // A listener is attached only on the first load or on a forced refresh.
            // onSkuDetailsLoaded calls showProducts, which comes back here with forceUpdate false
            // and a non-empty skuDetailsList. It then passes a null listener, which ends the loop
            // after one re-render.
            if (!skuIds.isEmpty()) {
                GooglePlayServPaymentHelper.SkuFetchListener listener = (ListUtils.isNullOrEmpty(skuDetailsList) || forceUpdate) ?
                        new GooglePlayServPaymentHelper.SkuFetchListener() {
                    @Override
                    public void onSuccess(List<SkuDetails> skuDetailsList) {
                        // Store prices replace the server prices at the next render. getPriceText
                        // and findSpecialSku both read this list.
                        UnlockElsaProScreen.this.skuDetailsList = skuDetailsList;
                        showProducts(productList);
                    }

                    @Override
                    public void onFailure() {
                    }
                } : null;

                purchaseManager.getCountryDependantPriceDetails(new ArrayList<>(skuIds), listener);
            }
        }

        // logScreenShown runs on every populate, but its own flag lets only the first call
        // through.
        if (paywallTestB) {
            if (localizedContent != null) {
                logScreenShown(collectSkuIds(productList), localizedContent.getBullets(), localizedContent.getHeaderText(), null, localizedContent.getTermsText());
            }

            PaywallItemAdapter productListAdapter = new PaywallItemAdapter(this, R.layout.paywall_test_b_item_layout, productList);
            this.productList.setAdapter(productListAdapter);
            this.productList.setVisibility(View.VISIBLE);

            // Only after a visible (user-waited) fetch: setting a new adapter can leave the scroll
            // view part way down, so it is scrolled back to the top after layout.
            if (showProgressDialog && scrollView != null) {
                scrollView.post(() -> scrollView.fullScroll(View.FOCUS_UP));
            }
        } else {
            if (paywallConfig != null) {
                List<String> bullets = new ArrayList<>();
                bullets.add(paywallConfig.getBenefit1());
                bullets.add(paywallConfig.getBenefit2());
                bullets.add(paywallConfig.getBenefit3());

                logScreenShown(collectSkuIds(productList), bullets, paywallConfig.getTitle(), paywallConfig.getBackgroundUrl(),
                        paywallConfig.getTermsText());
            }

            ProductListAdapter productListAdapter = new ProductListAdapter(this, R.layout.product_list_item_v2,
                    productList);
            this.productList.setAdapter(productListAdapter);
            this.productList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reorders productDetailsList in place to follow planMetaList and records which PlanMeta
     * belongs to each product. Each meta claims the first product whose Google Play sku contains
     * its package name as a substring. For example, "one_year" matches a sku like
     * "pro_one_year_v2". Products that no meta claims are dropped from the list. If nothing
     * matches at all, the list is left as it was. The caller's list is mutated, so the adapters
     * built afterwards see the new order.
     */
    private void mapPlanMetas(List<ProductDetails> productDetailsList, List<PackageDetails> planMetaList) {
        if (ListUtils.isNullOrEmpty(productDetailsList) || ListUtils.isNullOrEmpty(planMetaList)) {
            return;
        }

        List<ProductDetails> sortedProducts = new ArrayList<>();
        // Replaced on every call, so a meta from an earlier content set never sticks to a product.
        planMetas = new HashMap<>();
        boolean bestSellerExists = false;

        for (PackageDetails pM : planMetaList) {
            String packageName = pM.getPackageItem();
            // Set if any meta carries a banner, whether or not a product matched it.
            bestSellerExists |= !StringUtils.isNullOrEmpty(pM.getBannerText());

            for (ProductDetails product : productDetailsList) {
                String sku = product.getPaymentOptions().getGooglePlayStore();

                if (!StringUtils.isNullOrEmpty(sku) && !StringUtils.isNullOrEmpty(packageName) &&
                        sku.contains(packageName)) {
                    sortedProducts.add(product);
                    planMetas.put(product, pM);

                    break;
                }
            }
        }


        if (analytics == null) {
            analytics = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
        }

        if (analytics != null) {
            // The banner is only shown when no discount is active, so the analytics property must
            // follow the same rule.
            bestSellerExists = bestSellerExists && StringUtils.isNullOrEmpty(discountCode);
            analytics.setUserProperty("abtest flag_popular_banner", bestSellerExists);
        }

        // Only replace the list when something matched. Otherwise a config with unknown package
        // names would empty the product list.
        if (!sortedProducts.isEmpty()) {
            productDetailsList.clear();
            productDetailsList.addAll(sortedProducts);
        }
    }

    /**
     * Shows the retry dialog only when a spinner was on screen, so failures of silent refreshes
     * stay silent.
     */
    private void dismissFetchDialog(CustomProgressDialog handle) {
        if (isActivityClosed()) {
            return;
        }

        if ((handle != null) && handle.isShowing()) {
            handle.dismiss();
            showLoadError();
        }
    }

    private boolean containsInstamojo(List<PaymentMode> paymentModeList) {
        if (!ListUtils.isNullOrEmpty(paymentModeList)) {
            for (PaymentMode mode : paymentModeList) {
                if (mode == PaymentMode.INSTAMOJO) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Only one warning dialog is shown at a time. A previous one is dismissed before the new one
     * is built.
     */
    private void showWarningDialog(String message) {
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("Close", (dialog, which) -> dialog.cancel());

        this.dialog = builder.create();

        if (!this.dialog.isShowing()) {
            this.dialog.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Releases the billing connection and stops the countdown, so no tick or reload runs after the
     * screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (purchaseManager != null) {
            purchaseManager.onDestroy();
        }

        cancelCountDown();
        super.onDestroy();
    }

    /**
     * Works out which sku to buy for the chosen payment mode, then starts that mode's flow. The
     * special (discounted) sku is used only when three things hold: the product has a special
     * named like discountCode, the discount offer marks the base sku as special, and the store has
     * details for the special's sku. Otherwise the product's own sku for that mode is used. Modes
     * not listed here leave selectedSku empty.
     */
    private void onPurchase(ProductDetails details, PaymentMode mode) {
        //find matching special or packages sku details with in-app billing client
        Special special = findSpecial(details);
        if ((special != null) && (details.getPaymentOptions() != null) &&
                !DiscountUtils.isPackageInDiscount(discountOffer, details.getPaymentOptions().getGooglePlayStore())) {
            special = null;
        }
        SkuOption skuOption = findSpecialSku(details);

        //sku id based on payment option
        selectedSku = "";
        // COD and bank transfer reuse the Google Play sku as their product id.
        if (mode == PaymentMode.GOOGLE_PLAY || mode == PaymentMode.COD_VN || mode == PaymentMode.DBT_VN) {
            selectedSku = skuOption != null && special != null ?
                    special.getPaymentOptions().getGooglePlayStore() :
                    details.getPaymentOptions().getGooglePlayStore();
        } else if (mode == PaymentMode.ONE_PAY) {
            selectedSku = skuOption != null && special != null ?
                    special.getPaymentOptions().getOnePayStore() :
                    details.getPaymentOptions().getOnePayStore();
        } else if (mode == PaymentMode.INSTAMOJO) {
            selectedSku = skuOption != null && special != null ?
                    special.getPaymentOptions().getInstamojo() :
                    details.getPaymentOptions().getInstamojo();
        }

        // Logged before the switch, so the button press is recorded even when the flow fails right
        // away.
        logPurchaseEvent(details, mode.toString(), "", AnalyticsEvent.ON_PURCHASE_BUTTON_PRESS);

        switch (mode) {
            case GOOGLE_PLAY:
                purchaseManager.clickButtonBuy(selectedSku, details.getTitle());
                break;

            case ONE_PAY:
                final CustomProgressDialog progress =
                        AlertUtils.getCustomProgressDialog(UnlockElsaProScreen.this, getResources().getString(R.string.loading));
                progress.setCancelable(false);
                progress.show();


                UserServerClientInterface service = UserServerClientConfig.getUserServerInterface();
                PaymentMode httpMode = PaymentMode.ONE_PAY;
                Call<Void> call = service.postPurchaseOnePay(new InfoItem(selectedSku, httpMode.getStoreValue(), null));

                call.enqueue(new CustomCallback<Void>() {
                    @Override
                    public void response(Call<Void> call, Response<Void> response) {
                        if ((progress != null) && progress.isShowing()) {
                            progress.cancel();
                        }

                        // A payment URL is only expected with a 302 redirect. Any other code,
                        // including 200, is reported as "Payment Url Not Found".
                        if (response.code() == 302) {
                            String location = String.valueOf(response.headers().get("Location"));

                            if (!StringUtils.isNullOrEmpty(location)) {
                                if (analytics == null) {
                                    analytics = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
                                }

                                if (analytics != null) {
                                    String transactionRef = String.valueOf(response.headers().get("Transaction-Id"));

                                    Map<String, Object> params = new HashMap<>();
                                    params.put("Url", location);

                                    if (!StringUtils.isNullOrEmpty(transactionRef)) {
                                        params.put("Transaction Ref Key", transactionRef);
                                    }

                                    analytics.recordEventWithParams(AnalyticsEvent.ONEPAY_PAYMENT_SCREEN_SHOWN, params);
                                }
                            } else {
                                logPurchaseEvent(details, mode.toString(), "Payment Url Not Found", AnalyticsEvent.ON_PURCHASE_FAILED);
                                AlertUtils.showToast(getString(R.string.failed_to_load_details_try_again));
                            }
                        } else {
                            logPurchaseEvent(details, mode.toString(), "Payment Url Not Found", AnalyticsEvent.ON_PURCHASE_FAILED);
                            AlertUtils.showToast(getString(R.string.failed_to_load_details_try_again));
                        }
                    }

                    @Override
                    public void failure(Call<Void> call, Throwable t) {
                        if ((progress != null) && progress.isShowing()) {
                            progress.cancel();
                        }

                        // Checked again after the failure only to label the analytics reason. The
                        // second check passes true, which differs from the first.
                        boolean noNetwork = !NetworkUtils.isNetworkAvailable(false);
                        String reason = noNetwork ? "No Network" : "Network Error";
                        logPurchaseEvent(details, mode.toString(), reason, AnalyticsEvent.ON_PURCHASE_FAILED);

                        if (NetworkUtils.isNetworkAvailable(true)) {
                            AlertUtils.showToast(getString(R.string.failed_to_load_details_try_again));
                        }
                    }
                });
                break;

            case DBT_VN:
                showBankTransfer(details, special, skuOption);
                break;

            case COD_VN:
                if (codPaymentDialog != null) {
                    codPaymentDialog.showCodScreen(selectedSku);
                }
                break;
        }
    }

    private void showBankTransfer(ProductDetails details, Special special, SkuOption skuOption) {
        if (isActivityClosed()) {
            return;
        }

        Dialog dialogBox = new Dialog(UnlockElsaProScreen.this, R.style.Password_Dialog_No_Border);
        View view = LayoutInflater.from(UnlockElsaProScreen.this)
                .inflate(R.layout.direct_bank_transfer_layout, (ViewGroup) paymentOptionsLayout.getParent(), false);

        // Bank transfer with a special shows the special's second price when there is one, else
        // its first price. Without a special it shows the regular price.
        String price = special != null && skuOption != null ? (!StringUtils.isNullOrEmpty(skuOption.originalPrice) ?
                skuOption.originalPrice : skuOption.price) : getPriceText(details);

        //Product price
        TextView productPriceLabel = (TextView) view.findViewById(R.id.selected_product_price);
        productPriceLabel.setText(price);

        TextView selectAnotherPlain = (TextView) view.findViewById(R.id.select_another_plan);
        selectAnotherPlain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBox.cancel();
                paymentOptionsLayout.setVisibility(View.GONE);
            }
        });

        // The price is escaped because it goes into an HTML string.
        String priceText = TextUtils.htmlEncode(price);

        //Transfer To text
        TextView transferToTv = (TextView) view.findViewById(R.id.transfer_price_to);
        transferToTv.setText(Html.fromHtml(getResources().getString(R.string.transfer_to, priceText)));

        TextView goBack = (TextView) view.findViewById(R.id.go_back);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBox.cancel();
            }
        });

        dialogBox.setContentView(view);
        dialogBox.setCanceledOnTouchOutside(false);
        dialogBox.getWindow().setGravity(Gravity.CENTER);
        dialogBox.show();
    }

    /**
     * Store details for one sku as a SkuOption, or null when the sku is empty or no details have
     * loaded yet.
     */
    private SkuOption findSkuOption(String sku) {
        if (StringUtils.isNullOrEmpty(sku) || ListUtils.isNullOrEmpty(skuDetailsList)) {
            return null;
        }

        SkuOption option = null;

        for (SkuDetails details : skuDetailsList) {
            if (StringUtils.equals(details.getSku(), sku)) {
                option = new SkuOption(details.getPrice(), details.getOriginalPrice(), details.getSku());
                break;
            }
        }

        return option;
    }

    /**
     * Fills and shows the one-time offer overlay. The show is counted before anything is drawn, so
     * the count also covers offers the user skips. Skip closes the screen, and Continue buys the
     * offer's sku through Google Play.
     */
    private void showOneTimeOffer(final OneTimeOffer oneTimeOffer, final String from, final int paymentScreenShowCount,
                                  final OneTimeOfferText content, SkuOption option) {
        recordOfferShown(oneTimeOffer);

        TextView titleText = (TextView) findViewById(R.id.onetime_offer_title_text);
        TextView subTitleText = (TextView) findViewById(R.id.onetime_offer_sub_title_text);
        TextView benFitText = (TextView) findViewById(R.id.onetime_offer_benefit_text);
        TextView buttonText = (TextView) findViewById(R.id.onetime_offer_button_text);
        TextView buttonUnderText = (TextView) findViewById(R.id.onetime_offer_button_under_text);
        TextView skipText = (TextView) findViewById(R.id.onetime_offer_skip_text);

        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logOneTimeOfferShown(oneTimeOffer, content, from, paymentScreenShowCount, "Cancel");
                finish();
            }
        });

        titleText.setText(StringUtils.isNullOrEmpty(content.getTitleText()) ? "" : content.getTitleText());
        subTitleText.setText(StringUtils.isNullOrEmpty(content.getSubTitleText()) ? "" : content.getSubTitleText());
        benFitText.setText(StringUtils.isNullOrEmpty(content.getBenefitText()) ? "" : content.getBenefitText());
        buttonText.setText(StringUtils.isNullOrEmpty(content.getButtonText()) ? "" : content.getButtonText());

        String saleDurationText = StringUtils.isNullOrEmpty(content.getButtonUnderText()) ? "" : content.getButtonUnderText();
        String originalPrice = option.originalPrice;
        String price = option.price;

        SpannableStringBuilder priceText = new SpannableStringBuilder();
        // Same layout as the discounted list price: struck first price, two spaces, second price,
        // then the text shown under the button.
        if (!StringUtils.isNullOrEmpty(originalPrice)) {
            SpannableString originalText = new SpannableString(price);
            originalText.setSpan(new StrikethroughSpan(), 0, price.length(), 0);
            priceText.append(originalText).append("  ").append(originalPrice);
        } else {
            priceText.append(price);
        }

        priceText.append(" ").append(saleDurationText);
        buttonUnderText.setText(new SpannableString(priceText));

        LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.onetime_offer_button_layout);
        buttonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logOneTimeOfferShown(oneTimeOffer, content, from, paymentScreenShowCount, "Continue");
                purchaseManager.clickButtonBuy(oneTimeOffer.getOfferPackage(), oneTimeOffer.getPackageTitle());
            }
        });

        oneTimeOfferLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The same event is used for Cancel and Continue, told apart by "Button Pressed". "From" is
     * this screen and "ID" is the offer match id.
     */
    private void logOneTimeOfferShown(OneTimeOffer oneTimeOffer, OneTimeOfferText content, String from,
                                      int paymentScreenShowCount, String buttonPressed) {
        if ((GlobalContext.get(GlobalContext.ANALYTICS_TRACKER) == null) || (oneTimeOffer == null) || (content == null)) {
            return;
        }

        AnalyticsTracker analytics = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
        if (analytics != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("From", getScreenName());

            if (!StringUtils.isNullOrEmpty(from)) {
                params.put("ID", from);
            }

            if (!StringUtils.isNullOrEmpty(oneTimeOffer.getOfferPackage())) {
                params.put("Link", oneTimeOffer.getOfferPackage());
            }

            if (!StringUtils.isNullOrEmpty(buttonPressed)) {
                params.put("Button Pressed", buttonPressed);
            }

            if (!StringUtils.isNullOrEmpty(content.getTitleText())) {
                params.put("Title", content.getTitleText());
            }

            if (!StringUtils.isNullOrEmpty(content.getSubTitleText())) {
                params.put("Subtitle Text", content.getSubTitleText());
            }

            if (!StringUtils.isNullOrEmpty(content.getButtonText())) {
                params.put("Button Text", content.getButtonText());
            }

            if (!StringUtils.isNullOrEmpty(content.getBenefitText())) {
                params.put("Benefit Text", content.getBenefitText());
            }

            if (!StringUtils.isNullOrEmpty(content.getBenefitText())) {
                params.put("Benefit Text", content.getBenefitText());
            }

            params.put("Payment Screen Count", paymentScreenShowCount);
            analytics.recordEventWithParams(AnalyticsEvent.UPGRADE_TO_PRO_POPUP_SHOWN, params);
        }
    }

    /**
     * Increments the per-sku show count stored in preferences. For example, a sku at 2 becomes 3.
     * Nothing is recorded when preferences or stats are missing. A new stats object is saved so
     * the count is persisted.
     */
    private void recordOfferShown(OneTimeOffer oneTimeOffer) {
        if (GlobalContext.get(GlobalContext.PREFS) != null) {
            Preference user = GlobalContext.get(GlobalContext.PREFS);
            OneTimeOfferTracker pauseStats = user.getOneTimeOfferTracker();
            if (pauseStats != null) {
                Map<String, Integer> showCountMap = pauseStats.getOfferShownCount();
                if (showCountMap == null) {
                    showCountMap = new HashMap<>();
                }

                int showCount = showCountMap.containsKey(oneTimeOffer.getOfferPackage()) ? showCountMap.get(oneTimeOffer.getOfferPackage()) : 0;
                showCountMap.put(oneTimeOffer.getOfferPackage(), ++showCount);
                user.updateOneTimeOfferTracker(new OneTimeOfferTracker(pauseStats.getExitCount(), showCountMap));
            }
        }
    }

    private PackageDetails findPlanMeta(ProductDetails product) {
        return (planMetas == null) || planMetas.isEmpty() || !planMetas.containsKey(product) ?
                null : planMetas.get(product);
    }

    /**
     * The special whose name matches discountCode, ignoring case. Only the first match is
     * returned. Always null without a discount.
     */
    private Special findSpecial(ProductDetails details) {
        if (StringUtils.isNullOrEmpty(discountCode) || (details == null) ||
                (details.getSpecial() == null) || details.getSpecial().isEmpty()) {
            return null;
        }

        Special discountSpecial = null;

        for (Special s : details.getSpecial()) {
            if (s.getName().equalsIgnoreCase(discountCode)) {
                discountSpecial = s;
                break;
            }
        }

        return discountSpecial;
    }

    /**
     * Also stores the result in packageIds, which onBackPressed uses to look up a one-time offer.
     * With a discount active, the special's sku replaces the base sku. This happens only when its
     * store details are loaded and the discount offer marks the base sku as special. Null products
     * give an empty id, and logScreenShown skips empty ids.
     */
    private List<String> collectSkuIds(List<ProductDetails> productList) {
        packageIds = new ArrayList<>();

        for (ProductDetails product : productList) {
            String packageId = (product != null) && (product.getPaymentOptions() != null) ?
                    product.getPaymentOptions().getGooglePlayStore() : "";

            if (StringUtils.isNullOrEmpty(discountCode)) {
                packageIds.add(packageId);
            } else {
                SkuOption specialSku = findSpecialSku(product);
                boolean isSpecial = DiscountUtils.isPackageInDiscount(discountOffer, StringUtils.isNullOrEmpty(packageId) ? "" : packageId);

                //add sku details from special if available, otherwise add details from package
                packageIds.add(((specialSku != null) && isSpecial) ? specialSku.sku : packageId);
            }
        }

        return packageIds;
    }

    /**
     * Store details for the product's discount special, or null. The result is null when no
     * discount is active, when the product has no special named like discountCode, or when the
     * store has not loaded that sku.
     */
    private SkuOption findSpecialSku(ProductDetails product) {
        if ((product == null) || ListUtils.isNullOrEmpty(skuDetailsList)) {
            return null;
        }

        SkuOption discountSkuOption = null;
        Special special = findSpecial(product);

        String sku;

        if ((special != null) && (special.getPaymentOptions() != null) &&
                !StringUtils.isNullOrEmpty(sku = special.getPaymentOptions().getGooglePlayStore())) {
            for (SkuDetails details : skuDetailsList) {
                String skuLabel = details.getSku();

                if (StringUtils.equals(skuLabel, sku)) {
                    discountSkuOption =
                            new SkuOption(details.getPrice(), details.getOriginalPrice(), details.getSku());
                    break;
                }
            }
        }

        return discountSkuOption;
    }

    /**
     * Price text for callers without a plan item layout. No layout is highlighted and no suffix is
     * added.
     */
    private SpannableString buildPriceText(final ProductDetails productDetails,
                                           final TextView saleBannerText) {
        return buildPriceText(productDetails, saleBannerText, null, null, null);
    }

    /**
     * Builds the price text for one product. Without a discount it is the store or server price
     * plus any suffix; for example, "$59.99" and " Yearly" give "$59.99 Yearly". When a discount
     * applies and the special sku has store details, the first price gets a strikethrough and is
     * followed by two spaces and the second price. In that case the banner shows the saved
     * percentage and the item is highlighted. Otherwise the plain price is used and the banner is
     * hidden, but only when a percentage is configured.
     */
    private SpannableString buildPriceText(final ProductDetails productDetails, final TextView saleBannerText,
                                           RelativeLayout itemLayout, TextView titleText, String priceSuffix) {
        if (StringUtils.isNullOrEmpty(discountCode)) {
            String price = getPriceText(productDetails);
            String priceText = StringUtils.isNullOrEmpty(priceSuffix) ? price : String.format("%s%s", price, priceSuffix);
            return new SpannableString(priceText);
        }

        String price = getPriceText(productDetails);
        String finalPriceText;

        //find special package
        final SkuOption discountSkuOption = findSpecialSku(productDetails);

        String sku = "";
        if (productDetails.getPaymentOptions() != null) {
            sku = productDetails.getPaymentOptions().getGooglePlayStore();
        }
        sku = StringUtils.isNullOrEmpty(sku) ? "" : sku;
        boolean isSpecial = DiscountUtils.isPackageInDiscount(discountOffer, sku);
        boolean isPercentAvailable = DiscountUtils.hasPercentage(discountOffer);

        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if ((discountSkuOption != null) && isSpecial) {
            SpannableStringBuilder priceFormat = new SpannableStringBuilder();
            finalPriceText = discountSkuOption.price;
            String oldPrice = discountSkuOption.originalPrice;

            if ((saleBannerText != null) && isPercentAvailable) {
                // discountCode carries the word "percent". For example, "30percent" becomes "30"
                // for the save_percent string.
                String userText = getString(R.string.save_percent, discountCode.replace("percent", ""));

                saleBannerText.setText(userText);
                saleBannerText.setVisibility(View.VISIBLE);
                highlightPlan(itemLayout, titleText, true);
            }

            if (!StringUtils.isNullOrEmpty(oldPrice)) {
                SpannableString mSpannableString = new SpannableString(finalPriceText);
                mSpannableString.setSpan(new StrikethroughSpan(), 0, finalPriceText.length(), 0);
                priceFormat.append(mSpannableString).append("  ").append(oldPrice);
            } else {
                priceFormat.append(finalPriceText);
            }

            if (!StringUtils.isNullOrEmpty(priceSuffix)) {
                priceFormat.append(priceSuffix);
            }

            return new SpannableString(priceFormat);
        } else {
            finalPriceText = price;

            // Hidden rather than gone, so rows keep the same height whether or not they have a
            // banner.
            if ((saleBannerText != null) && isPercentAvailable) {
                saleBannerText.setVisibility(View.INVISIBLE);
                highlightPlan(itemLayout, titleText, false);
            }
        }

        if (!StringUtils.isNullOrEmpty(priceSuffix)) {
            finalPriceText = String.format("%s%s", finalPriceText, priceSuffix);
        }

        return new SpannableString(finalPriceText);
    }

    /**
     * Switches a test-b plan row between normal and highlighted styles. The highlighted row gets a
     * 40 dp top margin, which leaves room for the banner above it. Callers without a layout pass
     * nulls and nothing changes.
     */
    private void highlightPlan(RelativeLayout itemLayout, TextView titleText, boolean promotionAvailable) {
        if ((itemLayout != null) && (titleText != null)) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            itemLayout.setBackgroundResource(promotionAvailable ? R.drawable.paywall_test_b_highlighted_item_bg :
                    R.drawable.paywall_test_b_white_item_bg);

            params.setMargins(0, promotionAvailable ? ViewUtils.dpToPx(40f, this) : 0, 0, 0);
            itemLayout.setLayoutParams(params);

            titleText.setBackgroundResource(promotionAvailable ?
                    R.drawable.paywall_test_b_plan_title_highlighted_bg : R.drawable.paywall_test_b_plan_title_bg);
        }
    }

    /**
     * Logs the screen view once per screen instance. Packages are numbered from 1 and skip empty
     * ids, so "Package" keys stay consecutive. Only the first three bullets are sent.
     */
    private void logScreenShown(List<String> productList, List<String> bullets, String bannerTilte,
                                String backgroundImage, String terms) {
        if ((analytics == null) || upgradeScreenLogged) {
            return;
        }

        upgradeScreenLogged = true;

        Map<String, Object> params = new HashMap<>();
        String from = getIntent().getStringExtra("from.screen");

        if (!StringUtils.isNullOrEmpty(from)) {
            params.put("From", from);
        }

        //add packages
        if (!ListUtils.isNullOrEmpty(productList)) {
            int packNum = 1;

            for (String pack : productList) {
                if (!StringUtils.isNullOrEmpty(pack)) {
                    String mKey = "Package" + packNum;
                    params.put(mKey, pack);
                    packNum++;
                }
            }
        }

        if (!StringUtils.isNullOrEmpty(bannerTilte)) {
            params.put("Title Text", bannerTilte);
        }

        //add bullets
        if (!ListUtils.isNullOrEmpty(bullets)) {
            String bulletPoint1 = bullets.get(0);
            params.put("Benefit1 Text", bulletPoint1);

            if (bullets.size() > 1) {
                String bulletPoint2 = bullets.get(1);
                params.put("Benefit2 Text", bulletPoint2);
            }

            if (bullets.size() > 2) {
                String bulletPoint3 = bullets.get(2);
                params.put("Benefit3 text", bulletPoint3);
            }
        }

        if (!StringUtils.isNullOrEmpty(backgroundImage)) {
            params.put("Background URL", backgroundImage);
        }

        if (!StringUtils.isNullOrEmpty(terms)) {
            params.put("Terms", terms);
        }

        analytics.recordEventWithParams(AnalyticsEvent.UPGRADE_SCREEN_SHOWN, params);
    }

    private void logPurchaseEvent(ProductDetails reviewingProduct, String paymentMode, String reason, AnalyticsEvent eventLabel) {
        String purchaseTitle = (reviewingProduct != null) ? reviewingProduct.getTitle() : "";
        logEvent(purchaseTitle, paymentMode, reason, "", "", eventLabel);
    }

    /**
     * Empty values are left out of the event instead of being sent as blank fields. selectedSku
     * comes from the last onPurchase.
     */
    private void logEvent(String purchaseTitle, String paymentMode, String reason, String orderId,
                          String paymentId, AnalyticsEvent logEventType) {
        if (analytics == null) {
            analytics = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
        }

        if (analytics != null) {
            Map<String, Object> params = new HashMap<>();
            if (!StringUtils.isNullOrEmpty(purchaseTitle)) {
                params.put("Purchase Item", purchaseTitle);
            }

            if (!StringUtils.isNullOrEmpty(selectedSku)) {
                params.put("SKU", selectedSku);
            }

            if (!StringUtils.isNullOrEmpty(paymentMode)) {
                params.put("Payment Mode", paymentMode);
            }

            if (!StringUtils.isNullOrEmpty(reason)) {
                params.put("Reason", reason);
            }

            if (!StringUtils.isNullOrEmpty(orderId)) {
                params.put("Order Id", orderId);
            }

            if (!StringUtils.isNullOrEmpty(paymentId)) {
                params.put("Payment Id", paymentId);
            }

            analytics.recordEventWithParams(logEventType, params);
        }
    }
}
