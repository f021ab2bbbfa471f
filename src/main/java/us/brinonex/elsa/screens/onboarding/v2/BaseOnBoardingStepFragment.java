package us.brinonex.elsa.screens.onboarding.v2;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import us.brinonex.elsa.R;
import us.brinonex.elsa.analytics.AnalyticsEvent;
import us.brinonex.elsa.analytics.AnalyticsTracker;
import us.brinonex.elsa.data.ChallengeProvider;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.screens.login.SignInSignUpScreenActivity;

/**
 * Base for onboarding steps; subclasses supply only the layout through getLayoutResId, since
 * onCreateView is final.
 */
public abstract class BaseOnBoardingStepFragment extends Fragment {
    AnalyticsTracker analytics;

    private ChallengeProvider preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Either component may be null; the login click checks analytics before logging.
        analytics = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
        preferences = GlobalContext.get(GlobalContext.CHALLENGE_PROVIDER);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment manager; the container is only
        // used for layout params.
        return inflater.inflate(getLayoutResId(), container, false);
    }

    /**
     * Turns the text after the question mark into an underlined link that opens sign-in, and makes
     * the label visible.
     */
    void setupLoginLink(TextView loginLabel) {
        SpannableString loginLabelStr = new SpannableString(getString(R.string.already_have_an_account));
        loginLabelStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (analytics != null) {
                    analytics.recordEvent(AnalyticsEvent.ONBOARDING_V2_LOGIN_BUTTON_PRESS);
                }

                startActivity(new Intent(getActivity(), SignInSignUpScreenActivity.class));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        }, loginLabelStr.toString().indexOf("?") + 2, loginLabelStr.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        loginLabel.setText(loginLabelStr);
        // Without LinkMovementMethod the ClickableSpan receives no taps.
        loginLabel.setMovementMethod(LinkMovementMethod.getInstance());
        loginLabel.setVisibility(View.VISIBLE);
    }

    protected abstract int getLayoutResId();
}
