package us.brinonex.elsa.screens.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.share.widget.ShareDialog;

import us.brinonex.elsa.R;

/**
 * Builds and shows the sharing and feedback popups for the given activity; every dialog and intent
 * it starts uses that activity as its context.
 */
public class SettingsAndSharingDialogHelper {

    private final Activity activity;

    public SettingsAndSharingDialogHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows the share chooser. The Facebook row is hidden, but its listener is still wired, so
     * making the row visible again is enough to turn Facebook sharing back on.
     */
    public void showElsaShareDialog(ShareDialog shareDialog, CallbackManager callbackManager) {
        final Dialog elsaDialog = new Dialog(activity, R.style.Password_Dialog_No_Border);
        View dialogView = View.inflate(activity, R.layout.elsa_share_dialog, null);

        // Text message.
        TextView textMessage = dialogView.findViewById(R.id.text_message_share);
        textMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSms();
                elsaDialog.cancel();
            }
        });

        // Facebook
        // Gone.
        TextView facebookTextView = dialogView.findViewById(R.id.facebook_share);
        // Hiding the row does not remove its click listener; only the visibility keeps it from
        // being tapped.
        facebookTextView.setVisibility(View.GONE);
        facebookTextView.setOnClickListener(new FacebookShareClickListener(this, shareDialog, callbackManager, elsaDialog));

        // Email
        TextView emailText = dialogView.findViewById(R.id.email_share);
        emailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty recipient opens the mail app with no "to" address, leaving the user to
                // pick one.
                sendEmail("", "Improve your English pronunciation with Voxa", "Check out VOXA, an award-winning mobile app to help you speak " +
                        "English like a native speaker! " + Html.fromHtml("http://www.voxa.example/"));
                elsaDialog.cancel();
            }
        });

        // Cancel.
        TextView cancel = dialogView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                elsaDialog.cancel();
            }
        });

        elsaDialog.setContentView(dialogView);
        // Taps outside the popup are ignored, so the popup closes only through one of its own
        // rows; the back key can still cancel it.
        elsaDialog.setCanceledOnTouchOutside(false);
        elsaDialog.show();
    }

    /**
     * One layout serves two popups. With isWriteUsReview true it shows a single review action and
     * hides the second row and its divider; otherwise it shows both the email and Messenger
     * actions.
     */
    public void showYellUsPopup(boolean isWriteUsReview) {
        final Dialog elsaDialog = new Dialog(activity, R.style.Password_Dialog_No_Border);
        View dialogView = View.inflate(activity, R.layout.yell_and_email_dialog, null);
        TextView mainText = dialogView.findViewById(R.id.main_text);
        TextView description = dialogView.findViewById(R.id.description);
        TextView item1 = dialogView.findViewById(R.id.item_1);
        TextView item2 = dialogView.findViewById(R.id.item_2);
        View dividerLine = dialogView.findViewById(R.id.divider_line);
        TextView cancel = dialogView.findViewById(R.id.cancel);

        if (isWriteUsReview) {
            mainText.setText("Write us a review");
            description.setText("Your review and encourgement would mean so much to us.");
            item1.setText("Write review");
            cancel.setText("Don't write review");
            item2.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
        } else {
            mainText.setText("Give us an earful");
            description.setText("Let us have it. Tell us how we could improve this lamentable product so we could earn more stars from you.");
            item1.setText("Yell at us via email");
            item2.setText("Yell at us via Facebook");
            cancel.setText("I'll yell at you guys later");
        }

        // Item1: Write review | Yell at us via email
        item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is read again when the row is tapped, so the same listener serves both
                // popup modes.
                if (isWriteUsReview) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=us.brinonex.elsa&hl=en")));
                } else {
                    sendEmail("support@voxa.example", "Feedback to VOXA team", "Hello VOXA team,");
                }

                elsaDialog.cancel();
            }
        });

        // Item2: Yell at us via Facebook
        item2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMessenger();
                elsaDialog.cancel();
            }
        });

        // Cancel.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                elsaDialog.cancel();
            }
        });

        elsaDialog.setContentView(dialogView);
        elsaDialog.setCanceledOnTouchOutside(false);
        elsaDialog.show();
    }

    /**
     * Opens Messenger through its own URI scheme. When no app handles that scheme, startActivity
     * throws, and the user sees a toast instead of a crash.
     */
    private void openMessenger() {
        Uri messengerUri = Uri.parse("fb://messaging/YOUR_PAGE_ID");
        Intent intent = new Intent(Intent.ACTION_VIEW, messengerUri);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // Messenger is not installed.
            Toast.makeText(activity, "Please Install Facebook Messenger", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * ACTION_SENDTO with a mailto URI limits the chooser to mail apps. The chooser throws
     * ActivityNotFoundException when no app can handle the mailto intent.
     */
    private void sendEmail(String emailId, String subject, String message) {
        // Sending it via email.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailId, null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, message);

        try {
            activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the SMS app by MIME type with the body already filled in. If no app handles this type,
     * only a toast is shown.
     */
    private void sendSms() {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.setType("vnd.android-dir/mms-sms");
        sendIntent.putExtra("sms_body", "Check out VOXA, an award-winning mobile app to help you speak English like a native " +
                "speaker!" + Html.fromHtml("http://www.voxa.example/"));
        try {
            activity.startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "Can't sent SMS", Toast.LENGTH_SHORT).show();
        }
    }
}
