package us.brinonex.elsa.screens.game.helper;

import android.view.View;

import us.brinonex.elsa.R;
import us.brinonex.elsa.screens.game.GameBaseActivity;
import us.brinonex.elsa.screens.game.base.GameInterface;
import us.brinonex.elsa.screens.widget.AnimatedImageView;
import us.brinonex.elsa.screens.widget.WaveVisualizer.RecordButton;
import us.brinonex.elsa.utils.DotProgressBar;

/**
 * Holds the dot progress widget and whichever record button variant the screen uses. Once
 * setKaraokeGame is called, the record button and dot progress methods return early and do
 * nothing.
 */
public class UIHelper {

    /**
     * May be null when built through the constructors without an activity; every use checks for
     * null.
     */
    private final GameBaseActivity activity;
    final GameInterface gameInterface;
    MenuDialogHelper menuDialogHelper;

    private final View dotProgressLayout;
    private final DotProgressBar dotProgressBar;
    private RecordButton recordButton;
    private AnimatedImageView animatedRecordButton;
    private final boolean soundGameV3;
    private boolean pulsationInwards = false;
    private boolean karaokeGame = false;

    public UIHelper(GameInterface gameInterface, View rootView) {
        this(null, gameInterface, rootView);
    }

    public UIHelper(GameBaseActivity activity, GameInterface gameInterface, View rootView) {
        this(activity, gameInterface, rootView, false);
    }

    public UIHelper(GameInterface gameInterface, View rootView, boolean soundGameV3) {
        this(null, gameInterface, rootView, soundGameV3);
    }

    public UIHelper(GameBaseActivity activity, GameInterface gameInterface, View rootView, boolean soundGameV3) {
        this.activity = activity;
        this.gameInterface = gameInterface;

        /** Setup {@link us.brinonex.elsa.screens.game.helper.MenuDialogHelper} */
        menuDialogHelper = new MenuDialogHelper(gameInterface);

        /** Setup dot progress widget */
        dotProgressLayout = rootView.findViewById(R.id.dot_progress_layout);
        // The progress widget starts hidden and stopped until showDotProgress is called.
        dotProgressLayout.setVisibility(View.GONE);
        dotProgressBar = rootView.findViewById(R.id.dot_progress_bar);
        dotProgressBar.setVisibility(View.GONE);
        dotProgressBar.stopAnimation();

        /** Setup recording button widget */
        this.soundGameV3 = soundGameV3;
        // Only one of the two button fields gets set, based on soundGameV3, and both are looked up
        // by the same record_button id.
        if (!soundGameV3) {
            recordButton = rootView.findViewById(R.id.record_button);
        } else {
            animatedRecordButton = rootView.findViewById(R.id.record_button);
        }
    }

    public View getRecordButtonView() {
        return (soundGameV3) ? animatedRecordButton : recordButton;
    }

    public void hideDotProgress() {
        if (karaokeGame) {
            return;
        }

        dotProgressLayout.setVisibility(View.GONE);
        dotProgressBar.setVisibility(View.GONE);
        dotProgressBar.stopAnimation();

        /** Do general activity related work */
        if (activity != null) {
            activity.onStopDotProgress();
        }
    }

    public boolean isDotProgressShowing() {
        // Also counts as showing when the activity says it is showing its own dot progress.
        return !karaokeGame && (dotProgressBar.getVisibility() == View.VISIBLE || ((activity != null) && activity.isShowingDotProgress()));
    }

    public boolean isScreenInPausedMode() {
        return menuDialogHelper.isMenuDialogShowing();
    }

    public boolean isSoundGameV3() {
        return soundGameV3;
    }

    public void onMenuButtonPress(View view) {
        /** Show menu dialog */
        menuDialogHelper.showMenuDialogBox(view);
    }

    public void pulsateRecordButton(float pulsation) {
        if (karaokeGame) {
            return;
        }

        if (soundGameV3) {
            if (animatedRecordButton != null) {
                animatedRecordButton.pulsate(pulsation);
            }
        } else {
            if (recordButton != null) {
                float startRadius = 0.7f;
                // A pulsation of -1 resets the button to its rest radius. In inward mode that rest
                // radius is 0.7. Otherwise it is 0.9 for an intonation game and 1.52 for other
                // games.
                if (pulsation == -1) {
                    if (!pulsationInwards) {
                        if (recordButton.isIntonationGameMode()) {
                            startRadius = 0.9f;
                        } else {
                            startRadius = 1.52f;
                        }
                    }

                    recordButton.setRadius(startRadius);
                } else {
                    // Outward mode adds the 0.7 base, e.g. 0.3 gives 1.0; inward mode uses the
                    // value on its own.
                    float value = (pulsationInwards) ? 0 : startRadius;
                    recordButton.setRadius(pulsation + value);
                }
                recordButton.invalidate();
            }
        }
    }


    public void resetRecordButton() {
        if (karaokeGame) {
            return;
        }

        if (soundGameV3) {
            if (animatedRecordButton != null) {
                animatedRecordButton.stopRecordingAnimation();
            }
        } else {
            if (recordButton != null) {
                recordButton.reset();
            }
        }
    }

    public void setKaraokeGame() {
        karaokeGame = true;
    }

    public void setPulsationModeInwards() {
        pulsationInwards = true;
    }

    public void setRecordButtonActive(boolean active) {
        if (karaokeGame) {
            return;
        }

        if (soundGameV3) {
            if (animatedRecordButton != null) {
                animatedRecordButton.setActive(active);
            }
        } else {
            if (recordButton != null) {
                recordButton.setActive(active);
            }
        }

    }

    public void setRecordButtonDisabled() {
        if (karaokeGame) {
            return;
        }

        if (soundGameV3) {
            if (animatedRecordButton != null) {
                animatedRecordButton.setEnabled(false);
            }
        } else {
            if (recordButton != null) {
                recordButton.setEnabled(false);
            }
        }
    }

    public void showDotProgress() {
        if (karaokeGame) {
            return;
        }

        // The game interface is told before the widget becomes visible.
        gameInterface.onStartShowingDotProgress();

        dotProgressLayout.setVisibility(View.VISIBLE);
        dotProgressBar.setVisibility(View.VISIBLE);
        dotProgressBar.startAnimation();

        /** Do general activity related work */
        if (activity != null) {
            activity.onShowDotProgress();
        }
    }

    /**
     * Shows the layout while the bar stays hidden; the bar is not stopped, unlike in
     * hideDotProgress.
     */
    public void showDotProgressTextOnly() {
        if (karaokeGame) {
            return;
        }

        dotProgressLayout.setVisibility(View.VISIBLE);
        dotProgressBar.setVisibility(View.GONE);
    }
}
