package us.brinonex.elsa.screens.iap;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import us.brinonex.elsa.api.user.server.model.receive.purchase.Subscription;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.utils.DateUtils;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Utility class used across the app to get current subscription details.
 */

public class SubscriptionUtils {

    public static String FREE_MEMBERSHIP = "Free";
    public static String MONTHLY_MEMBERSHIP = "Monthly Membership";
    public static String QUARTERLY_MEMBERSHIP = "Quarterly Membership";
    public static String SIX_MONTH_MEMBERSHIP = "6 Month Membership";
    public static String ANNUAL_MEMBERSHIP = "Annual Membership";
    public static String LIFETIME_MEMBERSHIP = "Lifetime Membership";
    public static String CREDIT_MEMBERSHIP = "Credit";
    public static final int REFERRAL_INSTALL_DAYS = 7;

    public static int getTrialDays() {
        return 0;
    }

    public static boolean isElsaPro() {
        return !isSubscriptionExpired();
    }

    /**
     * Renewal mode means the newest valid subscription is a "_membership" product; trial, referral
     * and credit products never qualify.
     */
    public static boolean isSubscriptionInRenewalMode() {
        boolean inRenewalMode = false;

        if (GlobalContext.get(GlobalContext.PREFS) != null) {
            Preference preferenceObj = GlobalContext.get(GlobalContext.PREFS);
            Subscription currentSubscription = SubscriptionUtils.getCurrentSubscription(preferenceObj.getAvailableSubscriptions());

            if ((currentSubscription != null) &&
                    (currentSubscription.getSubscription().contains("_membership"))) {
                inRenewalMode = true;
            }
        }

        return inRenewalMode;
    }

    public static boolean isSubscriptionExpired() {
        boolean expired = false;

        // With no preferences loaded this reports not expired, while a loaded but null
        // subscription list reports expired.
        if (GlobalContext.get(GlobalContext.PREFS) != null) {
            List<Subscription> subscriptions = GlobalContext.get(GlobalContext.PREFS).getAvailableSubscriptions();
            if (subscriptions == null) {
                return true;
            }

            Subscription currentSubscription = SubscriptionUtils.getCurrentSubscription(subscriptions);
            // A subscription ending today has zero days to end and still counts as active; only
            // negative values mean expired.
            if ((currentSubscription == null) || (currentSubscription.getDaysToEnd() < 0)) {
                expired = true;
            }
        }

        return expired;
    }

    public static boolean isSubscriptionInTrialMode(Subscription subscription) {
        // The null check binds only to the "free_trial_" test because && binds tighter than ||, so
        // a null subscription reaches the "referral" test; a null name also fails there.
        return ((subscription != null) && (subscription.getSubscription().contains("free_trial_")
                || subscription.getSubscription().contains("referral")));
    }


    /**
     * A null preference object counts as neither trial nor expired, unlike an empty list, which
     * counts as expired.
     */
    public static boolean isSubscriptionInTrialOrExpired(Preference preferenceObj) {
        if (preferenceObj == null) {
            return false;
        }

        Subscription currentSubscription = SubscriptionUtils.getCurrentSubscription(preferenceObj.getAvailableSubscriptions());
        return ((currentSubscription == null) || (currentSubscription.getDaysToEnd() < 0) ||
                isSubscriptionInTrialMode(currentSubscription));
    }


    public static boolean isSubscriptionInTrialOrExpired() {
        // The trial check runs first, so an expired trial reports true either way.
        return isCurrentSubscriptionInTrialMode() || isSubscriptionExpired();
    }
    /**
     * Returns the valid entry with the latest creation time, or null when the list is null, empty
     * or has no entry whose name holds a known marker.
     */
    public static Subscription getCurrentSubscription(List<Subscription> subscriptions) {

        if ((subscriptions == null) || subscriptions.isEmpty()) {
            return null;
        }

        //Make a list of all the valid subscriptions.
        List<Subscription> validSubscriptions = new ArrayList<>();
        for (Subscription sub : subscriptions) {
            if (!StringUtils.isNullOrEmpty(sub.getSubscription())) {
                if (sub.getSubscription().contains("free_trial_") ||
                        sub.getSubscription().contains("referral") ||
                        sub.getSubscription().contains("_membership") ||
                        sub.getSubscription().contains("_credit")) {
                    validSubscriptions.add(sub);
                }
            }
        }

        if (validSubscriptions.isEmpty()) {
            return null;
        }

        //Iterate over each subscription to get the newest one created.
        Subscription subscription = validSubscriptions.get(0);
        // Starts from the first valid entry and replaces it only when a later one was created
        // strictly after it, so on equal times the earlier list position wins.
        for (Subscription sub : validSubscriptions) {

            Date subscriptionCreatedAt = DateUtils.getYMDTNonSeparatedFormat(subscription.getCreatedAt());
            Date subCreatedAt = DateUtils.getYMDTNonSeparatedFormat(sub.getCreatedAt());

            // An entry whose creation time does not parse is never chosen over the current pick,
            // and a current pick that does not parse is never replaced.
            if ((subscriptionCreatedAt != null) && (subCreatedAt != null) &&
                    (subscriptionCreatedAt.before(subCreatedAt))) {
                subscription = sub;
            }
        }

        return subscription;
    }
    public static String getCurrentSubscriptionTitle() {
        // A recognised subscription whose name matches no branch keeps this free title.
        String title = "Free";

        if (GlobalContext.get(GlobalContext.PREFS) != null) {
            Preference preferenceObj = GlobalContext.get(GlobalContext.PREFS);
            Subscription currentSubscription = SubscriptionUtils.getCurrentSubscription(preferenceObj.getAvailableSubscriptions());
            if (currentSubscription != null) {
                String currentSubscriptionString = currentSubscription.getSubscription();

                if (!StringUtils.isNullOrEmpty(currentSubscriptionString)) {
                    // Trial and referral markers are checked first, so a name holding both a trial
                    // marker and a membership term is titled as free.
                    if (currentSubscriptionString.contains("free_trial_") ||
                            currentSubscriptionString.contains("referral")) {
                        title = FREE_MEMBERSHIP;
                    } else if (currentSubscriptionString.contains("one_month") && currentSubscriptionString.contains("_membership")) {
                        title = MONTHLY_MEMBERSHIP;
                    } else if (currentSubscriptionString.contains("three_months") && currentSubscriptionString.contains("_membership")) {
                        title = QUARTERLY_MEMBERSHIP;
                    } else if (currentSubscriptionString.contains("six_months") && currentSubscriptionString.contains("_membership")) {
                        title = SIX_MONTH_MEMBERSHIP;
                    } else if (currentSubscriptionString.contains("one_year") && currentSubscriptionString.contains("_membership")) {
                        title = ANNUAL_MEMBERSHIP;
                    } else if (currentSubscriptionString.contains("lifetime_membership")) {
                        title = LIFETIME_MEMBERSHIP;
                    } else if (currentSubscriptionString.contains("_credit")) {
                        title = CREDIT_MEMBERSHIP;
                    }
                }
            }
        }

        return title;
    }

    public static String getProductId() {
        Subscription currentSubscription = getCurrentSubscription();
        return currentSubscription != null ? currentSubscription.getSubscription() : "";
    }

    /**
     * Returns the raw subscription name, or "Free" when there is no preference object or no valid
     * subscription.
     */
    public static String getAccess() {
        String accessString = "Free";

        if (GlobalContext.get(GlobalContext.PREFS) != null) {
            Preference preferenceObj = GlobalContext.get(GlobalContext.PREFS);
            Subscription currentSubscription = SubscriptionUtils.getCurrentSubscription(preferenceObj.getAvailableSubscriptions());
            if (currentSubscription != null) {
                String currentSubscriptionString = currentSubscription.getSubscription();

                if (!StringUtils.isNullOrEmpty(currentSubscriptionString)) {
                    accessString = currentSubscriptionString;
                }
            }
        }

        return accessString;
    }


    /**
     * Returns zero when preferences or the subscription list are missing or no valid subscription
     * exists.
     */
    public static int getProDaysRemaining() {
        int proDaysRemaining = 0;

        if (GlobalContext.get(GlobalContext.PREFS) != null) {
            List<Subscription> subscriptions = GlobalContext.get(GlobalContext.PREFS).getAvailableSubscriptions();
            if (subscriptions == null) {
                return 0;
            }

            //Get current subscriptions of the user.
            Subscription currentSubscription = SubscriptionUtils.getCurrentSubscription(subscriptions);
            if (currentSubscription != null) {
                // Adds one so the final day counts; zero days to end gives one remaining, and an
                // expired plan with -1 gives zero.
                proDaysRemaining = currentSubscription.getDaysToEnd() + 1;
            }
        }

        return proDaysRemaining;
    }

    public static String getTrialDaysText() {
        return String.valueOf(SubscriptionUtils.getTrialDays());
    }

    public static boolean isCurrentSubscriptionInTrialMode() {

        if (GlobalContext.get(GlobalContext.PREFS) == null) {
            return false;
        }

        Preference preferenceObj = GlobalContext.get(GlobalContext.PREFS);
        Subscription subscription = SubscriptionUtils.getCurrentSubscription(preferenceObj.getAvailableSubscriptions());

        return SubscriptionUtils.isSubscriptionInTrialMode(subscription);
    }

    /**
     * Same selection as the list version, reading the list from global preferences and returning
     * null when either is absent.
     */
    public static Subscription getCurrentSubscription() {
        if (GlobalContext.get(GlobalContext.PREFS) != null) {

            List<Subscription> subscriptions = GlobalContext.get(GlobalContext.PREFS).getAvailableSubscriptions();
            if (subscriptions == null) {
                return null;
            }

            return getCurrentSubscription(subscriptions);
        } else {
            return null;
        }
    }
}
