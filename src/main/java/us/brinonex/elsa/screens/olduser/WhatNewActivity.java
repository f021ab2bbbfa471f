package us.brinonex.elsa.screens.olduser;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.screens.iap.SubscriptionUtils;

import us.brinonex.elsa.R;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.user.UserProfile;

import us.brinonex.elsa.global.GlobalContext;

import us.brinonex.elsa.screens.login.LoginHelper;

/**
 * Three-step screen: a what's-new page, an Elsa page, then a trial page. Exactly one of the three
 * layouts is visible at a time, chosen by step.
 */
public class WhatNewActivity extends ScreenBase {

    private Button readyButton;
    private Button coolButton;
    private Button awesomeButton;
    private LinearLayout whatNewLayout;
    private LinearLayout elsaLayout;
    private LinearLayout trialLayout;

    // Step 0: what's new -> Step 1: Elsa -> Step 2: 7 day trial
    private int step;

    /**
     * Any step outside 0..2 leaves all visibilities unchanged, so step must only ever be set to 0,
     * 1 or 2.
     */
    private void updateVisibility() {
        switch (step) {
            case 0:
                whatNewLayout.setVisibility(View.VISIBLE);
                elsaLayout.setVisibility(View.GONE);
                trialLayout.setVisibility(View.GONE);
                break;
            case 1:
                whatNewLayout.setVisibility(View.GONE);
                elsaLayout.setVisibility(View.VISIBLE);
                trialLayout.setVisibility(View.GONE);
                break;
            case 2:
                whatNewLayout.setVisibility(View.GONE);
                elsaLayout.setVisibility(View.GONE);
                trialLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Must run after setContentView, or findViewById returns null and updateVisibility will throw.
     */
    private void init() {
        whatNewLayout = (LinearLayout) findViewById(R.id.what_new);
        elsaLayout = (LinearLayout) findViewById(R.id.elsa);
        trialLayout = (LinearLayout) findViewById(R.id.trial_7_day);
    }

    @Override
    public String getScreenName() {
        return "Elsa What's New Screen";
    }

    /**
     * Back walks one step backwards through the pages; only on the first page does it close the
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (step == 2) {
            step = 1;
            updateVisibility();
        } else if (step == 1) {
            step = 0;
            updateVisibility();
        } else if (step == 0) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.old_user);
        init();

        // step is reset here rather than restored from savedInstanceState, so recreating the
        // activity always reopens on the first page.
        step = 0;
        updateVisibility();


        readyButton = (Button) findViewById(R.id.ready_let_go);
        readyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                step = 1;
                updateVisibility();
            }
        });


        coolButton = (Button) findViewById(R.id.btnCool);
        coolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                step = 2;
                updateVisibility();
            }
        });


        awesomeButton = (Button) findViewById(R.id.btnAwesome);
        awesomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is only cleared when both the stored profile and its user profile
                // exist; otherwise the next screen launches with the flag unchanged.
                Preference userProfile2 = GlobalContext.get(GlobalContext.PREFS);
                if (userProfile2 != null) {
                    UserProfile userProfile = userProfile2.getUserProfile();
                    if (userProfile != null) {
                        userProfile.setImportedFromParse(false);
                        userProfile2.updateUserProfile(userProfile);
                    }
                }

                new LoginHelper(WhatNewActivity.this).login();
            }
        });

        TextView textView = (TextView) findViewById(R.id.trial_days_des);
        // Label, trial day count and days suffix are joined with no separator, so any spacing has
        // to come from the string resources.
        String trialDays = getString(R.string.trial_days_des) + SubscriptionUtils.getTrialDays() + getString(R.string.DAYS);
        textView.setText(TextUtils.concat(trialDays));
    }
}
