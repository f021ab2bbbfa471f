/*
 * Finds the hint and answer text views once in the constructor and then works on them directly.
 * The menu built in launchMenu routes its three items to the callback's retry, previous and exit.
 * The hint starts hidden, and only updateHint and showMessage make it visible.
 */
package us.brinonex.elsa.screens.game.controls;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import us.brinonex.elsa.R;
import us.brinonex.elsa.level.HintTracker;
import us.brinonex.elsa.screens.game.GameScreenCallback;
import us.brinonex.elsa.utils.StringUtils;

/**
 * The hint line, the answer highlights and the in-game menu of the conversation game.
 */
public class ConversationViewHelper {
    /**
     * Item ids matched in the menu's click listener; they only need to differ from each other.
     */
    private static final int MENU_RETRY = 1;
    private static final int MENU_PREVIOUS = 2;
    private static final int MENU_EXIT = 3;

    private final GameScreenCallback callback;
    private final HintTracker hintTracker;
    private final TextView hintView;
    private final TextView answerView;

    public ConversationViewHelper(GameScreenCallback callback, View rootView, HintTracker hintTracker) {
        this.callback = callback;
        this.hintTracker = hintTracker;
        this.hintView = rootView.findViewById(R.id.hint_text);
        this.answerView = rootView.findViewById(R.id.answer);
        // Hidden at start, so isHintShowing is false until updateHint or showMessage shows the
        // hint.
        hintView.setVisibility(View.GONE);
    }

    public boolean isHintShowing() {
        return hintView.getVisibility() == View.VISIBLE;
    }

    public void showMessage(String message) {
        hintView.setText(message);
        hintView.setVisibility(View.VISIBLE);
    }

    /**
     * The hint shows only while nothing records or plays and the question has one.
     */
    public void updateHint(boolean isPlayMode, boolean isRecording, boolean isPlaying, int retryCount, int currentIndex,
                           String hint) {
        // Example: not in play mode, nothing recording or playing, index 0 and hint "Stress the
        // first word" shows the hint. The same call with index -1 or an empty hint hides the view
        // and clears its text.
        boolean show = !isPlayMode && !isRecording && !isPlaying && currentIndex >= 0 && !StringUtils.isNullOrEmpty(hint);
        hintView.setText(show ? hint : "");
        hintView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void resetHighlights() {
        // Setting the text back from its plain string drops any styling spans, which removes the
        // highlights but keeps the words.
        answerView.setText(answerView.getText().toString());
    }

    /**
     * The word art and sentence stress games' name for resetHighlights.
     */
    public void refreshView() {
        resetHighlights();
    }

    /**
     * The word art and sentence stress games' name for launchMenu.
     */
    public void showMenu(View anchorView) {
        launchMenu(anchorView);
    }

    public void launchMenu(View anchorView) {
        // A new popup is built on each call. Items return true when handled, and an unknown id
        // returns false.
        PopupMenu menu = new PopupMenu(callback.getActivity(), anchorView);
        menu.getMenu().add(Menu.NONE, MENU_RETRY, Menu.NONE, R.string.retry);
        menu.getMenu().add(Menu.NONE, MENU_PREVIOUS, Menu.NONE, R.string.previous);
        menu.getMenu().add(Menu.NONE, MENU_EXIT, Menu.NONE, R.string.exit);
        menu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case MENU_RETRY:
                    callback.onRetry();
                    return true;
                case MENU_PREVIOUS:
                    callback.onPrevious();
                    return true;
                case MENU_EXIT:
                    callback.exitScreen();
                    return true;
                default:
                    return false;
            }
        });
        menu.show();
    }
}
