/*
 * A test of the confirm dialog, shown over a lobby screen. It checks that the title, content and
 * OK text come from the string resources passed in. It also checks that OK runs the positive
 * callback and closes the dialog, and that on a second dialog cancel runs the negative callback
 * and closes it when the positive callback is null.
 */
package us.brinonex.elsa.screens.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import us.brinonex.elsa.R;
import us.brinonex.elsa.screens.main.ElsaLobbyScreen;

@RunWith(RobolectricTestRunner.class)
public class GeneralDialogPopupTest {

    @Test
    public void confirmDialogButtonsRunWhatTheCallerPassedAndClose() {
        ElsaLobbyScreen screen = Robolectric.buildActivity(ElsaLobbyScreen.class).setup().get();
        List<String> clicks = new ArrayList<>();

        // The string resource ids fill the title, content and the two button labels; each callback
        // simply records which button was pressed.
        GeneralDialogPopup.showConfirmDialog(screen, R.string.app_name, R.string.something_went_wrong,
                R.string.go_back, R.string.ok, v -> clicks.add("negative"), v -> clicks.add("positive"));
        Dialog dialog = ShadowDialog.getLatestDialog();

        assertEquals(screen.getString(R.string.app_name), ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(screen.getString(R.string.something_went_wrong), ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        Button ok = dialog.findViewById(R.id.btn_ok);
        assertEquals(screen.getString(R.string.ok), ok.getText().toString());
        ok.performClick();
        // The main looper is idled so anything the click posted has run before the list is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        // Only the positive callback ran, once.
        assertEquals(1, clicks.size());
        assertEquals("positive", clicks.get(0));
        assertFalse(dialog.isShowing());

        GeneralDialogPopup.showConfirmDialog(screen, R.string.app_name, R.string.something_went_wrong,
                R.string.go_back, R.string.ok, v -> clicks.add("negative"), null);
        Dialog second = ShadowDialog.getLatestDialog();
        second.findViewById(R.id.btn_cancel).performClick();

        // The second entry shows that cancel ran the negative callback.
        assertEquals("negative", clicks.get(1));
        assertFalse(second.isShowing());
    }
}
