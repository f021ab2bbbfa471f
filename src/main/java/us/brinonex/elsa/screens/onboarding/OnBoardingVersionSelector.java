package us.brinonex.elsa.screens.onboarding;

import us.brinonex.elsa.screens.onboarding.v2.ElsaOnBoardingV2BaseScreenActivity;

public class OnBoardingVersionSelector {
    public static final int ONBOARDING_V2 = 2;

    public static final boolean USING_NEW_ON_BOARDING = true;

    /**
     * Always returns the V2 activity, whatever the constants above say.
     */
    public static Class getOnBoardingClass() {
        return ElsaOnBoardingV2BaseScreenActivity.class;
    }
}
