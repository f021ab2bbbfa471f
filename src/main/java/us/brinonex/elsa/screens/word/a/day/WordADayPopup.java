package us.brinonex.elsa.screens.word.a.day;

import android.app.Activity;
import android.app.AlertDialog;

import us.brinonex.elsa.R;

/**
 * Notice that today's word-a-day challenge is ready.
 */
public class WordADayPopup {
    private final Activity activity;
    private final WordADayChallengeHolder challengeHolder;
    private AlertDialog dialog;

    public WordADayPopup(Activity activity, WordADayChallengeHolder challengeHolder) {
        this.activity = activity;
        this.challengeHolder = challengeHolder;
    }

    public void show() {
        if (activity.isFinishing()) {
            return;
        }

        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.word_a_day_popup_title)
                .setMessage(R.string.word_a_day_popup_message)
                .setPositiveButton(R.string.word_a_day_popup_ok, null)
                .create();
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
