package us.brinonex.elsa.screens.dialogs;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import us.brinonex.elsa.R;
import us.brinonex.elsa.fonts.FiraSansRegularTextView;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.settings.SettingsAndSharingDialogHelper;

/**
 * Star-rating dialog; keeps the chosen rating in a field so updateStars can repaint all five stars
 * after each tap.
 */
public class FeedbackDialogScreen {

    private final ScreenBase screen;
    private int starRating = 0;
    /**
     * Index i holds star i+1; updateStars relies on exactly five entries filled in order.
     */
    private final ImageView[] starViews = new ImageView[5];

    public FeedbackDialogScreen(ScreenBase screen) {
        this.screen = screen;
    }

    public void showRatingScreen() {

        AlertDialog.Builder builder = new AlertDialog.Builder(screen);
        View dialogView = View.inflate(screen, R.layout.dialog_feedback_screen, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        final FiraSansRegularTextView description = (FiraSansRegularTextView) dialogView.findViewById(R.id.description);
        final EditText rateEditText = (EditText) dialogView.findViewById(R.id.rate_edittext);
        LinearLayout starsLayout = (LinearLayout) dialogView.findViewById(R.id.stars_layout);
        starViews[0] = (ImageView) dialogView.findViewById(R.id.star_one);
        starViews[1] = (ImageView) dialogView.findViewById(R.id.star_two);
        starViews[2] = (ImageView) dialogView.findViewById(R.id.star_three);
        starViews[3] = (ImageView) dialogView.findViewById(R.id.star_four);
        starViews[4] = (ImageView) dialogView.findViewById(R.id.star_five);

        final Preference preference = GlobalContext.get(GlobalContext.PREFS);
        // The stored rating is loaded before listeners are set, so reopening the dialog shows the
        // last saved stars.
        starRating = preference.getStarRattingFeedback();
        updateStars();

        // One listener serves all five stars and tells them apart by view id; each case repaints,
        // saves, then opens the follow-up popup.
        View.OnClickListener starRattingListener = new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {

                    case R.id.star_one:
                        // Ratings 1 to 3 open the follow-up popup with false, ratings 4 and 5 with
                        // true.
                        starRating = 1;
                        updateStars();
                        preference.updateStarRattingFeedback(starRating);
                        new SettingsAndSharingDialogHelper(screen).showYellUsPopup(false);
                        break;

                    case R.id.star_two:
                        starRating = 2;
                        updateStars();
                        preference.updateStarRattingFeedback(starRating);
                        new SettingsAndSharingDialogHelper(screen).showYellUsPopup(false);
                        break;


                    case R.id.star_three:
                        starRating = 3;
                        updateStars();
                        preference.updateStarRattingFeedback(starRating);
                        new SettingsAndSharingDialogHelper(screen).showYellUsPopup(false);
                        break;

                    case R.id.star_four:
                        starRating = 4;
                        updateStars();
                        preference.updateStarRattingFeedback(starRating);
                        new SettingsAndSharingDialogHelper(screen).showYellUsPopup(true);
                        break;

                    case R.id.star_five:
                        starRating = 5;
                        updateStars();
                        preference.updateStarRattingFeedback(starRating);
                        new SettingsAndSharingDialogHelper(screen).showYellUsPopup(true);
                        break;
                }
            }
        };
        // Runs after the array is filled; an unfilled slot would be null here.
        for(ImageView starView:starViews){
            starView.setOnClickListener(starRattingListener);
        }

        ImageView closeIcon = dialogView.findViewById(R.id.close_icon);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Only the close icon or back can dismiss it, not a tap outside.
        dialog.setCanceledOnTouchOutside(false);

        // Skips showing when the activity is already closed, where showing a dialog would fail.
        if (!screen.isActivityClosed()) {
            dialog.show();
        }
    }

    /**
     * Fills stars 0..rating-1 and clears the rest, e.g. rating 3 gives three filled and two empty;
     * 0 clears all, 5 fills all.
     */
    private void updateStars(){
        if(starRating >0) {
            for(int i = 0; i<starRating; i++){
                starViews[i].setImageResource(R.drawable.star_filled);
            }
        }

        if(starRating < 5){
            for(int i = starRating; i<5; i++){
                starViews[i].setImageResource(R.drawable.star);
            }
        }
    }
}
