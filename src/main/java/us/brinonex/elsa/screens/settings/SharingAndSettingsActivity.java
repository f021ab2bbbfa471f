package us.brinonex.elsa.screens.settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.share.widget.ShareDialog;

import us.brinonex.elsa.R;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.notification.NotificationBuilder;

/**
 * Settings screen with a five-star rating, sharing, notification editing, email links and the
 * terms and privacy pages.
 */
public class SharingAndSettingsActivity extends Activity {
    private ImageView backButton;
    // Rating.
    private ImageView[] starViews = new ImageView[5];
    private int starRating = 0;
    // Settings
    private TextView shareButton, editNotificationButton, emailUsButton, reportBugButton;
    private TextView termsButton, privacyButton;
    // Callback manager for the share dialog.
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharing_and_settings_screen);
        setupViews();
    }

    private void setupViews() {
        final Preference userManager = GlobalContext.get(GlobalContext.PREFS);

        // Facebook sharing init.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);

        // Handle 'back' button click.
        backButton = (ImageView) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Star rating views.
        starViews[0] = (ImageView) findViewById(R.id.star_one);
        starViews[1] = (ImageView) findViewById(R.id.star_two);
        starViews[2] = (ImageView) findViewById(R.id.star_three);
        starViews[3] = (ImageView) findViewById(R.id.star_four);
        starViews[4] = (ImageView) findViewById(R.id.star_five);

        // Initialize the star-rating.
        starRating = userManager.getStars();
        updateStars();

        // Handle 'star' click.
        View.OnClickListener starClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.star_one:
                        // Ratings 1 to 3 call promptRating(false) and 4 to 5 call
                        // promptRating(true); the local field is updated before redrawing so
                        // updateStars sees the new value.
                        starRating = 1;
                        updateStars();
                        userManager.setStars(1);
                        new SettingsAndSharingDialogHelper(SharingAndSettingsActivity.this).showYellUsPopup(false);
                        break;

                    case R.id.star_two:
                        starRating = 2;
                        updateStars();
                        userManager.setStars(2);
                        new SettingsAndSharingDialogHelper(SharingAndSettingsActivity.this).showYellUsPopup(false);
                        break;

                    case R.id.star_three:
                        starRating = 3;
                        updateStars();
                        userManager.setStars(3);
                        new SettingsAndSharingDialogHelper(SharingAndSettingsActivity.this).showYellUsPopup(false);
                        break;

                    case R.id.star_four:
                        starRating = 4;
                        updateStars();
                        userManager.setStars(4);
                        new SettingsAndSharingDialogHelper(SharingAndSettingsActivity.this).showYellUsPopup(true);
                        break;

                    case R.id.star_five:
                        starRating = 5;
                        updateStars();
                        userManager.setStars(5);
                        new SettingsAndSharingDialogHelper(SharingAndSettingsActivity.this).showYellUsPopup(true);
                        break;

                    default:
                }
            }
        };
        // One shared listener for all stars works because it tells them apart by view id.
        for (ImageView starView : starViews) {
            starView.setOnClickListener(starClickListener);
        }

        // Handle 'share' button click.
        shareButton = ((TextView) findViewById(R.id.share_elsa_with_friends));
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SettingsAndSharingDialogHelper(SharingAndSettingsActivity.this).showElsaShareDialog(shareDialog, callbackManager);
            }
        });

        // Handle 'edit notifications' button click.
        editNotificationButton = ((TextView) findViewById(R.id.edit_notification));
        editNotificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationBuilder notificationHelper = new NotificationBuilder(SharingAndSettingsActivity.this);
                notificationHelper.showEditDialog();
            }
        });

        // Handle 'Email us' button click.
        emailUsButton = ((TextView) findViewById(R.id.email_us));
        emailUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail("Feedback to Acme team", "Hello ACME team,");
            }
        });

        // Handle 'Report a bug' button click.
        reportBugButton = ((TextView) findViewById(R.id.report_bug));
        reportBugButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail("Report a bug", "Hello ACME team,");
            }
        });

        // Handle 'Terms' button click.
        termsButton = ((TextView) findViewById(R.id.terms));
        termsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.acme.example/terms")));
            }
        });

        // Handle 'Privacy' button click.
        privacyButton = ((TextView) findViewById(R.id.privacy));
        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.acme.example/privacy")));
            }
        });
    }

    /**
     * Fills the first starRating stars and empties the rest; for example a rating of 3 fills
     * indexes 0 to 2 and empties 3 and 4.
     */
    private void updateStars() {
        // Show a filled image for each rated star.
        if (starRating > 0) {
            for (int i = 0; i < starRating; i++) {
                starViews[i].setImageResource(R.drawable.star_filled);
            }
        }

        // Show an empty image for each remaining star.
        if (starRating < 5) {
            for (int i = starRating; i < 5; i++) {
                starViews[i].setImageResource(R.drawable.star);
            }
        }
    }

    // Sends an email.
    private void sendEmail(String subject, String textBody) {
        // ACTION_SENDTO with a mailto URI limits the chooser to email apps.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@acme.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, textBody);

        // With no email app the chooser cannot be started, so a toast is shown instead of
        // crashing.
        try {
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the Facebook callback manager so the share dialog callbacks are
        // delivered.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
