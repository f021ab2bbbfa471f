/*
 * Runs the steps that follow a sign-in. runAfterSync calls next at once for a new account;
 * otherwise it waits for a user state fetch, and skips next if the screen closed meanwhile.
 * createReferralInfo starts from the stored referral info, or its default, and replaces the
 * referrer and reward only when a referrer is given.
 */
package helper;

import us.brinonex.elsa.api.user.server.model.receive.AccountRegResult;
import us.brinonex.elsa.api.user.server.model.receive.state.UserState;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.prefs.model.BranchReferralDLInfo;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.helper.UserStateHandler;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Steps right after an account signs in: the user state sync and the referral details the
 * sign-up is reported with.
 */
public class PostLoginHelper {
    private final ScreenBase screen;

    public PostLoginHelper(ScreenBase screen) {
        this.screen = screen;
    }

    /**
     * A new account has no state on the server yet; an existing one fetches its state first. The
     * next step runs whether the fetch succeeds or not.
     */
    public void runAfterSync(boolean newAccount, final Runnable next) {
        Preference preference = GlobalContext.get(GlobalContext.PREFS);
        // With no preference store no sync is possible, so the next step runs at once, as it does
        // for a new account.
        if (newAccount || preference == null) {
            next.run();
            return;
        }

        new UserStateHandler(screen, preference).fetchUserState(new UserStateHandler.UserStateCallBack() {
            @Override
            public void onSuccess(UserState userState) {
                // The fetch can finish after the screen closed; in that case next is dropped
                // rather than run on a closed screen.
                if (!screen.isActivityClosed()) {
                    next.run();
                }
            }

            @Override
            public void onFailure() {
                if (!screen.isActivityClosed()) {
                    next.run();
                }
            }
        });
    }

    /**
     * The stored referral deep link, with the referrer and reward the server reported for this
     * account.
     */
    public BranchReferralDLInfo createReferralInfo(AccountRegResult result) {
        // A null result gives a null referrer, so the stored info comes back unchanged.
        return createReferralInfo(result != null ? result.getReferredBy() : null, result != null ? result.getReward() : null);
    }

    public BranchReferralDLInfo createReferralInfo(String referredBy, String reward) {
        Preference preference = GlobalContext.get(GlobalContext.PREFS);
        BranchReferralDLInfo stored = preference != null ? preference.getBranchReferralInfo() : null;
        if (stored == null) {
            stored = BranchReferralDLInfo.getDefault();
        }
        // A null or empty referrer returns the stored object itself, not a copy; a non-empty one
        // builds a new object.
        if (StringUtils.isNullOrEmpty(referredBy)) {
            return stored;
        }
        // Only the referrer and reward come from the arguments, and reward is taken even when
        // null; every other field is copied from the stored info.
        return new BranchReferralDLInfo(stored.getReferralLink(), stored.getReferralId(), stored.getUserName(),
                referredBy, stored.getSenderRewardText(), stored.getReceiverRewardText(), reward, stored.getChannel());
    }
}
