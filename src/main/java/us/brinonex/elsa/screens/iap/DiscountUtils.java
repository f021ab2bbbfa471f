package us.brinonex.elsa.screens.iap;

import android.app.Activity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.List;

import us.brinonex.elsa.R;
import us.brinonex.elsa.firebase.model.DiscountContent;
import us.brinonex.elsa.firebase.model.DiscountPackageType;
import us.brinonex.elsa.firebase.model.DiscountPackages;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.gson.GsonFactory;
import us.brinonex.elsa.user.Language;
import us.brinonex.elsa.utils.DateUtils;
import us.brinonex.elsa.utils.ListUtils;
import us.brinonex.elsa.utils.LocaleHelper;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Reads the percent-off discount from remote config and builds its display text.
 */
public class DiscountUtils {

    /// Check the active time of the promocode
    static boolean isDiscountValid() {
        // Valid only when percentage, start and end are all present and the current time falls
        // within the start-end range.
        DiscountPackages discountPkg = getDiscountPackages();
        return discountPkg != null && !StringUtils.isNullOrEmpty(discountPkg.getPercentage()) && !StringUtils.isNullOrEmpty(discountPkg.getEndTimer())
                && !StringUtils.isNullOrEmpty(discountPkg.getStartTimer()) &&
                DateUtils.isDateValid(discountPkg.getStartTimer(), discountPkg.getEndTimer(), System.currentTimeMillis());
    }

    static boolean hasPackages(DiscountPackages discountPkg) {
        return discountPkg != null && !ListUtils.isNullOrEmpty(discountPkg.getPackages());
    }

    static DiscountContent getDiscountContent(Activity context, DiscountPackages discountPkg) {
        if (!hasPackages(discountPkg)) return null;

        String lang = LocaleHelper.getLanguage(context);
        return pickContentForLanguage(lang, discountPkg.getDiscounts());
    }

    public static DiscountPackages getDiscountPackages() {
        FirebaseRemoteConfig firebaseRemoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
        if (firebaseRemoteConfig != null) {
            // Only a config whose type is PERCENT_OFF is returned; any other type gives null.
            String json = firebaseRemoteConfig.getString("discount_packages_android_v2");
            if (!StringUtils.isNullOrEmpty(json)) {
                DiscountPackages discountPkg = (DiscountPackages) GsonFactory.fromJson(json, DiscountPackages.class);
                if (discountPkg != null && !StringUtils.isNullOrEmpty(discountPkg.getType()) && DiscountPackageType.fromType(discountPkg.getType()) == DiscountPackageType.PERCENT_OFF) {
                    return discountPkg;
                }
            }
        }

        return null;
    }

    /**
     * Picks the entry matching the language, else the last English entry seen, else null. Entries
     * without a language are skipped. An empty language is treated as English.
     */
    private static DiscountContent pickContentForLanguage(String lang, List<DiscountContent> list) {
        if (ListUtils.isNullOrEmpty(list)) return null;

        if (StringUtils.isNullOrEmpty(lang)) lang = Language.ENGLISH.getLanguageCode();
        DiscountContent eng = null;

        for (DiscountContent discount : list) {
            if (StringUtils.isNullOrEmpty(discount.getLanguage())) continue;

            // An exact match returns at once, so an English entry is used only if no match
            // follows.
            if (discount.getLanguage().equalsIgnoreCase(lang)) {
                return discount;
            }

            if (discount.getLanguage().equalsIgnoreCase(Language.ENGLISH.getLanguageCode())) {
                eng = discount;
            }
        }

        return eng;
    }

    public static String convertDiscountPercent(Activity activity, String baseString) {
        StringBuilder discountString = new StringBuilder();

        DiscountPackages discountPkg = getDiscountPackages();
        if (discountPkg != null && isDiscountValid() && !StringUtils.isNullOrEmpty(discountPkg.getPercentage())) {
            discountString.append(baseString);

            // For example "30percent" becomes "30%".
            String discountPercent = discountPkg.getPercentage().replace("percent", "%");

            discountString.append(activity.getString(R.string.get));
            discountString.append(" ");
            // Vietnamese puts the "off" word before the percent; other languages put it after.
            if (LocaleHelper.getLanguage(activity).equalsIgnoreCase("vi")) {
                discountString.append(activity.getString(R.string.off));
                discountString.append(" ");
                discountString.append(discountPercent);
            } else {
                discountString.append(discountPercent);
                discountString.append(" ");
                discountString.append(activity.getString(R.string.off));
            }
        }

        // Returns an empty string when there is no valid discount, and baseString is then dropped
        // as well.
        return discountString.toString();
    }

    // Values are in millis, -1 if the promotion is not valid
    static long getExpireTimeMillis() {
        DiscountPackages discountPkg = getDiscountPackages();
        if (discountPkg != null && !StringUtils.isNullOrEmpty(discountPkg.getPercentage()) && !StringUtils.isNullOrEmpty(discountPkg.getEndTimer())) {
            // The start time is not checked here, so a discount that has not yet begun still gets
            // an expiry time.
            return DateUtils.getDiscountExpireTimeInMillis(discountPkg.getEndTimer(), System.currentTimeMillis());
        }

        return -1;
    }

    static boolean hasPercentage(DiscountPackages discountPkg) {
        return discountPkg != null && !StringUtils.isNullOrEmpty(discountPkg.getPercentage());
    }

    // Check whether package is in discount list
    static boolean isPackageInDiscount(DiscountPackages discountPackages, String packageName) {
        // Matching is by exact, case-sensitive package name.
        return discountPackages != null && !ListUtils.isNullOrEmpty(discountPackages.getPackages()) && !StringUtils.isNullOrEmpty(packageName) && discountPackages.getPackages().contains(packageName);
    }
}
