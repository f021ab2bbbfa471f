/*
 * Shows the feedback popup on a bare activity and checks its rows. The full popup offers email and
 * a second choice; tapping the email row starts a chooser that wraps a mail intent and dismisses
 * the popup. The review-only popup hides the second row and the divider.
 */
package us.brinonex.elsa.screens.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import us.brinonex.elsa.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndSharingDialogHelperTest {

    @Test
    public void yellingByEmailWritesToSupport() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // false asks for the full popup; the second test passes true for the review-only one.
        new SettingsAndSharingDialogHelper(activity).showYellUsPopup(false);

        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView email = dialog.findViewById(R.id.item_1);
        assertEquals("Yell at us via email", email.getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.item_2).getVisibility());

        email.performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser carries the mail intent in EXTRA_INTENT. For a mailto URI, the
        // scheme-specific part is the recipient address.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@voxa.example", mail.getData().getSchemeSpecificPart());
        assertEquals("Feedback to VOXA team", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void reviewPopupOffersOnlyTheReview() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new SettingsAndSharingDialogHelper(activity).showYellUsPopup(true);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Write review", ((TextView) dialog.findViewById(R.id.item_1)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.item_2).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.divider_line).getVisibility());
    }
}
