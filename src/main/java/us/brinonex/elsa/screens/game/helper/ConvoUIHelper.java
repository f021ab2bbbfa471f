package us.brinonex.elsa.screens.game.helper;

import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import us.brinonex.elsa.R;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.screens.game.GameBaseActivity;
import us.brinonex.elsa.screens.game.base.GameInterface;
import us.brinonex.elsa.tutorial.GameTutorialTracker;

/**
 * UI helper for conversation games; it keeps the info and hint views hidden.
 */
public class ConvoUIHelper extends UIHelper {

    private final TextView infoText;
    private final TextView hintsView;
    /**
     * Records the position where the colour hint was shown so the plain hint is not set again at
     * that position.
     */
    private int lastHintPosition = -1;
    private final GameTutorialTracker tutorialTracker;

    public ConvoUIHelper(GameBaseActivity context, GameInterface gameInterface, View parent,
                         GameTutorialTracker tutorialTracker, boolean lightImpactFeedback) {
        super(context, gameInterface, parent, lightImpactFeedback);
        this.tutorialTracker = tutorialTracker;
        infoText = parent.findViewById(R.id.info_text);
        hintsView = parent.findViewById(R.id.hints_view);
        if (hintsView != null) hintsView.setVisibility(View.GONE);
    }

    public void setInfoText(String infoStr) {
        infoText.setText(infoStr);
        infoText.setVisibility(View.GONE);
    }

    @Override
    public void showDotProgress() {
        super.showDotProgress();
        if(infoText != null) {
            infoText.setVisibility(View.GONE);
        }
    }

    public void updateInfoViews(boolean elsaSpeaking, boolean userResponseToElsa, boolean elsaSpeaksFirstModule, int phraseSize, int position, String hintText) {
        boolean isHiddenInfoVisible = elsaSpeaking || userResponseToElsa;
        String infoStr = "";
        if (elsaSpeaking) {
            infoStr = "Listen first...";
        } else if (elsaSpeaksFirstModule) {
            infoStr = "ELSA will speak first...";
        } else if (userResponseToElsa) {
            infoStr = "Now it's your turn to respond. Read the sentence and receive feedback on the underlined sound..";
        }
        infoText.setVisibility(View.GONE);
        infoText.setText(infoStr);
        hideDotProgress();
        if (!isHiddenInfoVisible && phraseSize > 1) {
            // The colour hint is shown once per module and lesson, tracked under hint id 6.
            if (!tutorialTracker.isHintShown(gameInterface.currentGame().getModuleId(), gameInterface.currentGame().getLessonId(), 6)) {
                hintsView.setText(GlobalContext.get(GlobalContext.APP_CONTEXT).getString(R.string.convo_colors_response), TextView.BufferType.SPANNABLE);
                Spannable spannable = (Spannable) hintsView.getText();
                // The span offsets are fixed character positions in
                // R.string.convo_colors_response; changing that string's text can move the colours
                // or push a range past its length.
                spannable.setSpan(new ForegroundColorSpan(gameInterface.getActivity().getResources().getColor(R.color.green)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new ForegroundColorSpan(gameInterface.getActivity().getResources().getColor(R.color.yellow)), 18, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new ForegroundColorSpan(gameInterface.getActivity().getResources().getColor(R.color.red)), 44, 47, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                hintsView.setVisibility(View.GONE);
                tutorialTracker.onHintShown(gameInterface.currentGame().getModuleId(), gameInterface.currentGame().getLessonId(), 6);
                lastHintPosition = position;
            } else if (lastHintPosition != position) {
                hintsView.setText(hintText);
                hintsView.setVisibility(View.GONE);
            }
        } else {
            hintsView.setVisibility(View.GONE);
        }
    }
}
