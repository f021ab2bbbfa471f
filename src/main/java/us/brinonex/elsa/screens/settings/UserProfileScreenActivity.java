package us.brinonex.elsa.screens.settings;

import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import us.brinonex.elsa.R;
import us.brinonex.elsa.config.AppConfig;
import us.brinonex.elsa.config.AppEnvMode;
import us.brinonex.elsa.fonts.FontHelper;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.login.LogoutHelper;
import us.brinonex.elsa.user.FacebookUserProfile;
import us.brinonex.elsa.user.UserProfile;
import us.brinonex.elsa.utils.StringUtils;
import us.brinonex.elsa.utils.AlertUtils;
import us.brinonex.elsa.utils.CustomProgressDialog;

/**
 * Profile screen showing the user's details, a logout button, a strictness switch and, on staging
 * builds, the build time.
 */
public class UserProfileScreenActivity extends ScreenBase {
    private LogoutHelper loginManager;

    @Override
    protected String getScreenName() {
        return "Acme User Profile Screen";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile_screen);

        // Get user profile information.
        UserProfile userProfile = GlobalContext.get(GlobalContext.PREFS).getUserProfile();

        // Show the log-out button only if user profile is available.
        boolean showLogout = (userProfile != null && userProfile.getUserType() != null);
        Button logoutButton = (Button) findViewById(R.id.logout_button);
        logoutButton.setVisibility(showLogout ? View.VISIBLE : View.INVISIBLE);
        logoutButton.setTypeface(FontHelper.getOpenSansRegularTypeface(getApplicationContext()));

        // Views that show the name, email and mother-tongue.
        TextView name = (TextView) findViewById(R.id.user_name);
        TextView nameTitle = (TextView) findViewById(R.id.user_name_title);
        TextView email = (TextView) findViewById(R.id.email);
        TextView motherTongueTitle = (TextView) findViewById(R.id.mother_tongue_text);
        TextView motherTongue = (TextView) findViewById(R.id.mother_tongue);
        loginManager = new LogoutHelper(this);

        if (showLogout) {
            // Show the name, email, and mother-tongue (if not null or empty).
            switch (userProfile.getUserType()) {
                case FACEBOOK_USER:
                    // A Facebook user type is expected to come with a FacebookUserProfile; the
                    // cast throws otherwise.
                    FacebookUserProfile facebookUserProfile = (FacebookUserProfile) userProfile;
                    name.setText(facebookUserProfile.getFacebookName());
                    break;
                default:
                    // When the input name is set it is shown and the case ends; otherwise the name
                    // row and title are hidden.
                    if (!StringUtils.isEmpty(userProfile.getInputName())) {
                        name.setText(userProfile.getInputName());
                        break;
                    }
                    name.setVisibility(StringUtils.isEmpty(userProfile.getInputName()) ? View.GONE : View.VISIBLE);
                    nameTitle.setVisibility(StringUtils.isEmpty(userProfile.getInputName()) ? View.GONE : View.VISIBLE);
                    break;
            }

            motherTongueTitle.setVisibility(StringUtils.isEmpty(userProfile.getNativeLanguage()) ? View.GONE : View.VISIBLE);
            motherTongue.setText(StringUtils.isEmpty(userProfile.getNativeLanguage()) ? "" : userProfile.getNativeLanguage());
            email.setText(StringUtils.isEmpty(userProfile.getEmail()) ? "" : userProfile.getEmail());
        }

        // User clicks on the log-out button.
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isReady guards against a double sign-out, since it is cleared before the
                // sign-out starts.
                if (loginManager.isUserInputEnabled()) {
                    loginManager.enableUserInput(false);
                    CustomProgressDialog logoutProgress = AlertUtils.getCustomProgressDialog(UserProfileScreenActivity.this, getString(R.string.signing_out));
                    logoutProgress.show();
                    loginManager.signOut(userProfile instanceof FacebookUserProfile, logoutProgress);
                }
            }
        });

        TextView buildTimeStamp = (TextView) findViewById(R.id.buildTimestamp);
        if (AppConfig.APP_ENV_MODE == AppEnvMode.STAG) {
            try {
                ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), 0);
                // The build time is read from the APK's classes.dex entry timestamp; any failure
                // just leaves the label empty.
                ZipFile zf = new ZipFile(ai.sourceDir);
                ZipEntry ze = zf.getEntry("classes.dex");
                long time = ze.getTime();
                buildTimeStamp.setText("Build time: " + SimpleDateFormat.getInstance().format(new Date(time)));
                zf.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            buildTimeStamp.setVisibility(View.INVISIBLE);
        }

        // User clicks on the back button.
        ((ImageView) findViewById(R.id.back_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is ignored while a sign-out is in progress so the screen stays until it
                // completes.
                if (loginManager.isUserInputEnabled()) {
                    finish();
                }
            }
        });

        Switch swStrictness = (Switch) findViewById(R.id.swStrictness);
        // The strictness setting is read and written through a Preference built from the
        // application context, not the global one.
        final Preference userManager = new Preference(getApplicationContext());
        swStrictness.setChecked(userManager.getSwitchStrictnessState());
        swStrictness.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                userManager.setSwitchStrictnessState(isChecked);
            }
        });
    }
}
