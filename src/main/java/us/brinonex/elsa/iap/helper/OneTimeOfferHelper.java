package us.brinonex.elsa.iap.helper;

import android.app.Activity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import us.brinonex.elsa.firebase.model.OneTimeOffer;
import us.brinonex.elsa.firebase.model.OneTimeOfferText;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.gson.GsonFactory;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.prefs.model.OneTimeOfferTracker;
import us.brinonex.elsa.screens.iap.SubscriptionUtils;
import us.brinonex.elsa.user.Language;
import us.brinonex.elsa.utils.LocaleHelper;
import us.brinonex.elsa.utils.StringUtils;

public class OneTimeOfferHelper {
    private final Activity activity;
    private final Preference preference;

    private OneTimeOffer offerKey4;
    private OneTimeOffer offerKey5;

    public OneTimeOfferHelper(Activity activity, Preference preference) {
        this.activity = activity;
        this.preference = preference;

        loadOffers();
    }

    private void loadOffers() {
        FirebaseRemoteConfig remoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
        if (remoteConfig == null) {
            return;
        }

        // Type token for a single OneTimeOffer, passed to Gson's own fromJson, so these parses
        // bypass GsonFactory's empty and malformed checks.
        Type type = new TypeToken<OneTimeOffer>() {
        }.getType();

        String offerConfigOne = remoteConfig.getString("get_pro_key4_info");
        String offerConfigTwo = remoteConfig.getString("get_pro_key5_info");

        // An empty remote value parses to null in Gson, leaving that offer unset.
        offerKey4 = (OneTimeOffer) GsonFactory.get().fromJson(offerConfigOne, type);
        offerKey5 = (OneTimeOffer) GsonFactory.get().fromJson(offerConfigTwo, type);
    }

    /**
     * Returns list of offers product ids.
     *
     * @return List of product ids.
     */
    public List<String> getOfferProductIds() {
        List<String> ids = new ArrayList<>();
        // Offers apply only to trial or expired subscriptions; otherwise the list is empty.
        if (!SubscriptionUtils.isSubscriptionInTrialOrExpired()) {
            return ids;
        }

        if ((offerKey4 != null) && !StringUtils.isNullOrEmpty(offerKey4.getOfferPackage())) {
            ids.add(offerKey4.getOfferPackage());
        }

        if ((offerKey5 != null) && !StringUtils.isNullOrEmpty(offerKey5.getOfferPackage())) {
            ids.add(offerKey5.getOfferPackage());
        }

        return ids;
    }

    /**
     * Returns the resolved one time offer to show.<br/>
     * OBS: The chosen offer does not appear in the given list of
     * processed subscriptions.
     *
     * @param processedSubs List of processed subscriptions.
     * @return The chosen one time offer to show.
     */
    public OneTimeOfferHolder getOneTimeOffer(List<String> processedSubs) {
        if (!SubscriptionUtils.isSubscriptionInTrialOrExpired()) {
            return null;
        }

        return pickOffer(processedSubs, offerKey4, offerKey5);
    }

    /**
     * Returns the resolved OneTimeOffer texts.
     *
     * @param offer One time Offer.
     * @return OneTimeOfferText instance.
     */
    public OneTimeOfferText getOneTimeOfferTexts(OneTimeOffer offer) {
        String resolvedLangCode = LocaleHelper.getLanguage(activity);
        String defaultLangCode = Language.getDefaultLanguage().getLanguageCode();
        return getOneTimeOfferTexts(offer, resolvedLangCode, defaultLangCode);
    }

    public OneTimeOfferText getOneTimeOfferTexts(OneTimeOffer offer, String resolvedLangCode, String defaultLangCode) {
        if (StringUtils.isNullOrEmpty(resolvedLangCode)) {
            resolvedLangCode = defaultLangCode;
        }

        OneTimeOfferText resolvedText = null;
        OneTimeOfferText defaultText = null;
        // Stops at the first resolved-language match; a default match is kept only if it came
        // before it or no resolved match exists.
        for (OneTimeOfferText text : offer.getTexts()) {
            if (StringUtils.isNullOrEmpty(text.getLang())) {
                continue;
            }

            if (text.getLang().equalsIgnoreCase(resolvedLangCode)) {
                resolvedText = text;
                break;
            }

            if (text.getLang().equalsIgnoreCase(defaultLangCode)) {
                defaultText = text;
            }
        }

        // Null when neither language has a text entry.
        return (resolvedText != null) ? resolvedText : defaultText;
    }

    /**
     * Every call counts as one exit: the counter is incremented and saved before any offer is
     * chosen, even when none is returned.
     */
    OneTimeOfferHolder pickOffer(List<String> processedSubs, OneTimeOffer keyFour, OneTimeOffer keyFive) {
        OneTimeOfferTracker oneTimeOfferTracker = (preference != null) ? preference.getOneTimeOfferTracker() : null;
        if (oneTimeOfferTracker == null) {
            oneTimeOfferTracker = OneTimeOfferTracker.getDefault();
        }

        // With a stored exit count of 2 this call handles exit 3 and stores 3.
        int exitCount = oneTimeOfferTracker.getExitCount() + 1;
        if (preference != null) {
            // The shown count is carried over unchanged here.
            preference.updateOneTimeOfferTracker(new OneTimeOfferTracker(exitCount, oneTimeOfferTracker.getOfferShownCount()));
        }

        OneTimeOfferHolder offerHolder = findOfferForExitCount(exitCount, keyFour, keyFive);

        OneTimeOffer oneTimeOffer = (offerHolder != null) ? offerHolder.offer : null;
        // An offer is dropped when its package is empty or already in processedSubs; processedSubs
        // must be non-null here.
        if ((oneTimeOffer != null)
                && !StringUtils.isNullOrEmpty(oneTimeOffer.getOfferPackage())
                && !processedSubs.contains(oneTimeOffer.getOfferPackage())) {
            return offerHolder;
        }

        return null;
    }

    private OneTimeOfferHolder findOfferForExitCount(int exitCount, OneTimeOffer keyFour, OneTimeOffer keyFive) {
        if ((keyFour != null) || (keyFive != null)) {
            // Key 4 is checked first, so if both offers list the same exit count, key 4 wins.
            if ((keyFour != null) && (keyFour.getCount() != null)) {
                for (Integer i : keyFour.getCount()) {
                    // Integer unboxes for this comparison; a null entry in the count list would
                    // throw.
                    if (i == exitCount) {
                        return new OneTimeOfferHolder(exitCount, "Key 4", keyFour);
                    }
                }
            }

            if ((keyFive != null) && (keyFive.getCount() != null)) {
                for (Integer i : keyFive.getCount()) {
                    if (i == exitCount) {
                        return new OneTimeOfferHolder(exitCount, "Key 5", keyFive);
                    }
                }
            }
        }
        return null;
    }

    public static final class OneTimeOfferHolder {
        private final int exitCount;
        private final String key;
        private final OneTimeOffer offer;

        OneTimeOfferHolder(int exitCount, String key, OneTimeOffer offer) {
            this.exitCount = exitCount;
            this.key = key;
            this.offer = offer;
        }

        public int getExitCount() {
            return exitCount;
        }

        public String getKey() {
            return key;
        }

        public OneTimeOffer getOffer() {
            return offer;
        }
    }
}
