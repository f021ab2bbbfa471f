package us.brinonex.elsa.screens.game.ask.elsa;

import android.app.Activity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonSyntaxException;

import java.util.List;

import us.brinonex.elsa.firebase.model.DictionaryPaywallContent;
import us.brinonex.elsa.firebase.model.DictionaryPaywallModel;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.gson.GsonFactory;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.prefs.model.DictionaryPaywallTracker;
import us.brinonex.elsa.screens.iap.SubscriptionUtils;
import us.brinonex.elsa.user.Language;
import us.brinonex.elsa.utils.DateUtils;
import us.brinonex.elsa.utils.ListUtils;
import us.brinonex.elsa.utils.LocaleHelper;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Gates dictionary use for users whose subscription has expired, counting finished streams per
 * calendar day against a limit read from remote config and keeping one stored tracker per day.
 */
public class DictionaryPaywallHelper {
    private final DictionaryPaywallModel model;
    private final DictionaryPaywallContent content;
    private final Activity activity;
    private final Preference preference;
    private final String today;
    private int usageCount;

    DictionaryPaywallHelper(Activity activity, Preference preference) {
        this.activity = activity;
        this.preference = preference;
        // The day key is fixed at construction, so a helper that lives past midnight keeps
        // counting against the earlier day.
        today = DateUtils.getYMD(System.currentTimeMillis());
        model = loadModel();
        content = selectContent(model);
        // Runs last because it writes today's tracker with saveTracker, which needs today already
        // set.
        usageCount = loadTodayUsageCount();
    }

    /**
     * Drops the entry with the smallest timestamp; on a tie the first one wins. An empty list is
     * left unchanged.
     */
    private void removeOldestTracker(List<DictionaryPaywallTracker> paywallTrackerList) {
        int oldestIndex = -1;
        for (int i = 0; i < paywallTrackerList.size(); i++) {
            if (oldestIndex == -1) {
                oldestIndex = 0;
            } else {
                DictionaryPaywallTracker current = paywallTrackerList.get(i);
                DictionaryPaywallTracker older = paywallTrackerList.get(oldestIndex);

                if (current.getCurrentTimeMillis() < older.getCurrentTimeMillis()) {
                    oldestIndex = i;
                }
            }
        }

        if (oldestIndex != -1) {
            paywallTrackerList.remove(oldestIndex);
        }
    }

    private DictionaryPaywallModel loadModel() {
        String key = getKey();
        if (StringUtils.isNullOrEmpty(key)) {
            return null;
        }

        DictionaryPaywallModel model;
        try {
            model = (DictionaryPaywallModel) GsonFactory.fromJson(key, DictionaryPaywallModel.class);
        } catch (JsonSyntaxException e) {
            model = null;
        }
        return model;
    }

    public static String getKey() {
        FirebaseRemoteConfig config = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
        // An empty string, which loadModel treats as no model and so disables the paywall, is
        // returned when remote config is unavailable.
        return config != null ? config.getString("flag_paywall_dictionary") : "";
    }

    private int getRemainingTries() {
        int limit = model != null ? model.getLimit() : 0;
        int remaining = limit - usageCount;
        // Clamped at zero: with limit 3 and usageCount 5 this gives 0, not -2. A missing model
        // counts as limit 0.
        return remaining <= 0 ? 0 : remaining;
    }


    DictionaryPaywallTracker findTodayTracker(List<DictionaryPaywallTracker> paywallTracker) {
        if (ListUtils.isNullOrEmpty(paywallTracker)) {
            return null;
        }

        for (DictionaryPaywallTracker tracker : paywallTracker) {
            String currentDay = tracker.getCurrentDay();
            // Matching ignores case, and the first tracker found for the day wins.
            if (currentDay.equalsIgnoreCase(today)) {
                return tracker;
            }
        }

        return null;
    }

    String getContinueButtonText() {
        String defaultText = "Upgrade Now!";
        if (content == null || StringUtils.isNullOrEmpty(content.getPopupContinueButtonText())) {
            return defaultText;
        }

        return content.getPopupContinueButtonText();
    }

    int loadTodayUsageCount() {
        if (preference != null) {
            List<DictionaryPaywallTracker> paywallTracker = preference.getPaywallTracker();

            DictionaryPaywallTracker todayTracker = findTodayTracker(paywallTracker);

            if (todayTracker != null) {
                return todayTracker.getCount();
            }

            // Writes a zero-count tracker for today so the stored list gains an entry even before
            // any use.
            saveTracker(paywallTracker, 0);
        }

        return 0;
    }

    String getSubtitleText() {
        String defaultText = "You used all your free member access today. " +
                "Upgrade to Speakwell Pro now for unlimited access.";
        if (content == null || StringUtils.isNullOrEmpty(content.getPopupSubtitleText())) {
            return defaultText;
        }

        return content.getPopupSubtitleText();
    }

    boolean isLimitReached() {
        boolean isEnabled = isEnabled();
        // When the paywall is disabled the limit is never reached, whatever the count.
        return isEnabled && getRemainingTries() <= 0;
    }

    public String getTitle() {
        String defaultText = "You practice a lot. Great!";
        if (content == null || StringUtils.isNullOrEmpty(content.getPopupTitleText())) {
            return defaultText;
        }

        return content.getPopupTitleText();
    }

    public boolean isEnabled() {
        boolean isExpired = SubscriptionUtils.isSubscriptionExpired();
        return isEnabled(isExpired);
    }

    public void onStreamFinished() {
        boolean isEnabled = isEnabled();
        if (!isEnabled) {
            return;
        }

        // Usage is counted only while the paywall applies, so streams finished by subscribed users
        // are not counted.
        usageCount++;
        if (preference != null) {
            saveTracker(preference.getPaywallTracker(), usageCount);
        }
    }

    /**
     * All three must hold: the subscription has expired, the remote flag is on, and content exists
     * for the display language or the default language.
     */
    public boolean isEnabled(boolean isSubscriptionExpired) {
        if (isSubscriptionExpired) {
            if (model != null && model.isFlag()) {
                if (content != null) {
                    return true;
                }
            }
        }

        return false;
    }

    void saveTracker(List<DictionaryPaywallTracker> paywallTrackerList, int count) {
        // A null list is neither saved nor replaced. Note that preference is dereferenced here
        // without a null check.
        if (paywallTrackerList != null) {
            DictionaryPaywallTracker tracker = new DictionaryPaywallTracker(today,
                    System.currentTimeMillis(), count);

            int indexOfTracker = indexOfTracker(tracker, paywallTrackerList);

            if (indexOfTracker != -1) {
                // Replaces today's entry in place, so each day keeps a single tracker holding the
                // latest count.
                paywallTrackerList.set(indexOfTracker, tracker);
            } else {
                // Trimming happens only when more than 7 entries exist before the add, so the list
                // settles at 8 entries after adding.
                if (paywallTrackerList.size() > 7) {
                    removeOldestTracker(paywallTrackerList);
                }

                paywallTrackerList.add(tracker);
            }

            preference.updatePaywallTracker(paywallTrackerList);
        }
    }

    String getCancelButtonText() {
        String defaultText = "Not now";
        if (content == null || StringUtils.isNullOrEmpty(content.getPopupCancelButtonText())) {
            return defaultText;
        }

        return content.getPopupCancelButtonText();
    }

    int indexOfTracker(DictionaryPaywallTracker tracker, List<DictionaryPaywallTracker> paywallTracker) {
        if (ListUtils.isNullOrEmpty(paywallTracker) || tracker == null) {
            return -1;
        }

        for (DictionaryPaywallTracker paywallTracker1 : paywallTracker) {
            String currentDay = paywallTracker1.getCurrentDay();
            if (currentDay.equalsIgnoreCase(tracker.getCurrentDay())) {
                // indexOf uses the tracker's equals, which still returns this element's position
                // or an earlier equal one.
                return paywallTracker.indexOf(paywallTracker1);
            }
        }

        return -1;
    }

    private DictionaryPaywallContent selectContent(DictionaryPaywallModel model) {
        if (model == null) {
            return null;
        }

        String selectedLanguageCode = LocaleHelper.getSelectedDisplayLanguageCode(activity);
        String defaultLanguage = Language.getDefaultLanguage().getLanguageCode();
        DictionaryPaywallContent defaultLanguageContent = null;

        if (ListUtils.isNullOrEmpty(model.getContents())) {
            return null;
        }

        for (DictionaryPaywallContent content : model.getContents()) {
            String lang = content.getLang();
            if (StringUtils.isNullOrEmpty(lang)) {
                continue;
            }

            // An exact match on the display language returns at once. A match on the default
            // language is kept only as a fallback, and the last one in the list wins.
            if (lang.equalsIgnoreCase(selectedLanguageCode)) {
                return content;
            } else if (lang.equalsIgnoreCase(defaultLanguage)) {
                defaultLanguageContent = content;
            }
        }

        return defaultLanguageContent;
    }

    String getBannerText() {
        String defaultText = "You have %@ tries remaining today. Upgrade to Pro for unlimited access.";
        String bannerText = content != null && !StringUtils.isNullOrEmpty(content.getBannerText()) ?
                content.getBannerText() : defaultText;
        // "%@" is replaced with the remaining tries, so "You have %@ tries" becomes "You have 2
        // tries" when the limit is 5 and 3 have been used.
        if (bannerText.contains("%@")) {
            return bannerText.replace("%@", String.valueOf(getRemainingTries()));
        }
        return bannerText;
    }
}
