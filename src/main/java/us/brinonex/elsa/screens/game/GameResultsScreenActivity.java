package us.brinonex.elsa.screens.game;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseUser;

import java.util.List;

import us.brinonex.elsa.R;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.audio.AudioPlayer;
import us.brinonex.elsa.audio.AudioResultMapper;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.level.Level;
import us.brinonex.elsa.level.LevelCategory;
import us.brinonex.elsa.level.LevelManager;
import us.brinonex.elsa.model.ConversationSession;
import us.brinonex.elsa.game.GameType;
import us.brinonex.elsa.notification.NotificationBuilder;
import us.brinonex.elsa.score.ScoreFormatter;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.popup.LevelUnlockNotifier;
import us.brinonex.elsa.screens.level.CategoryFinishedScreen;
import us.brinonex.elsa.screens.level.ConvoLevelIntroScreen;
import us.brinonex.elsa.screens.level.EuroCupLevelIntroScreen;
import us.brinonex.elsa.screens.level.LevelIntroScreen;
import us.brinonex.elsa.screens.login.SignInSignUpScreenActivity;
import us.brinonex.elsa.user.UserProfile;
import us.brinonex.elsa.user.UserProfileType;
import us.brinonex.elsa.utils.AlertUtils;

public class GameResultsScreenActivity extends ScreenBase {

    private AudioPlayer feedbackPlayer;

    @Override
    protected String getScreenName() {
        return "Speako Game Results Screen";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ConversationSession result = GlobalContext.get(GlobalContext.GAME_RESULT);

        if (result == null) {
            finishWithError();
            return;
        }

        setContentView(R.layout.activity_game_results_screen);

        final LevelManager levelManager = GlobalContext.get(GlobalContext.LEVEL_MANAGER);

        final Level level = levelManager.getLevel(result.getLevelCategory(), result.getLevelId());
        // Max points are looked up by Level; a level missing from that map makes the unboxing to
        // int throw.
        int levelMaxPoint = levelManager.getLevelMaxPoints().get(level);

        boolean isHighScore = (result.getPreviousHighScore() != 0 && result.getScore() > result.getPreviousHighScore());

        // Registered users always hear feedback; guests only for a passing score
        float gameScorePercentage = calculatePercentage(result.getScore(), levelMaxPoint);
        feedbackPlayer = new AudioPlayer(this);
        if (!isGuestUser()) {
            feedbackPlayer.play(gameScorePercentage < 50.0F && !isHighScore ?
                    AudioResultMapper.getFailureSound() : AudioResultMapper.getSuccessSound());
        } else if (gameScorePercentage >= 50.0F) {
            feedbackPlayer.play(AudioResultMapper.getSuccessSound());
        }

        // getScoreMessage names its arguments the other way round, but passes them to
        // calculatePercentage in order, so this still gives score over max.
        String screenTitle = isHighScore ? "Even better!" : getScoreMessage(result.getScore(), levelMaxPoint);

        // SHOW AND HIDE THE ELEMENTS APPROPRIATELY
        TextView screenTitleView = (TextView) findViewById(R.id.screen_title);
        screenTitleView.setText(screenTitle);
        screenTitleView.setVisibility(isGuestUser() ? View.INVISIBLE : View.VISIBLE);

        ((TextView) findViewById(R.id.high_score)).setVisibility((isGuestUser() || !isHighScore) ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.level_points_title)).setVisibility(isGuestUser() ? View.GONE: View.VISIBLE);

        String levelPoints = String.valueOf(result.getScore()) + " / " + String.valueOf(levelMaxPoint);
        TextView levelPointsView = (TextView) findViewById(R.id.level_points);
        levelPointsView.setVisibility(isGuestUser() ? View.GONE: View.VISIBLE);
        levelPointsView.setText(levelPoints);

        // Despite the names, the first value shown is the manager's total points and the second
        // its max total points, e.g. "120 / 500".
        String maxCategoryPoint = String.valueOf(levelManager.getMaxTotalPoints());
        String maxTotalPoint = String.valueOf(GlobalContext.get(GlobalContext.LEVEL_MANAGER).getTotalPoints());
        String totalPoints = maxTotalPoint + " / " + maxCategoryPoint;
        TextView totalPointsView = (TextView) findViewById(R.id.total_points);
        // Guests see only this game's score, not the running total.
        totalPointsView.setText(isGuestUser() ? String.valueOf(result.getScore()) : totalPoints);

        final String percentageScore = ScoreFormatter.formatPercentage(result.getScorePercentage(), true, false);
        ((TextView) findViewById(R.id.game_percentage)).setText(percentageScore);

        TextView continueBtn = (TextView) findViewById(R.id.continue_button);
        continueBtn.setText(isGuestUser() ? "NEXT" : "CONTINUE");
        final String finalScreenTitle = screenTitle;

        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile is read at click time, since the user manager may be absent.
                UserProfile userProfile = GlobalContext.get(GlobalContext.PREFS) == null ? null :
                        GlobalContext.get(GlobalContext.PREFS).getUserProfile();

                // If the current user is a guest, send them to Sign In/Sign Up
                if (isGuestUser()) {
                    Intent intent = new Intent(GameResultsScreenActivity.this, SignInSignUpScreenActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("sign.in.screen.key", false);
                    String percentageScore = result == null ? "0%" : ScoreFormatter.formatPercentage(result.getScorePercentage(), true, false);
                    intent.putExtra("percentage.score.key", percentageScore);
                    startActivity(intent);
                    GameResultsScreenActivity.this.finish();

                }
                // If we have a registered Facebook user and the Facebook app is installed,
                // then take user to Sharing screen, otherwise forward them through skipping the sharing screen
                else if (userProfile != null && userProfile.getUserType() != null
                        && userProfile.getUserType().equals(UserProfileType.FACEBOOK_USER)
                        && isFacebookInstalled()) {

                    Intent fbShare = new Intent(GameResultsScreenActivity.this, FBShareScreen.class);
                    fbShare.putExtra("screen.title.key", finalScreenTitle);
                    fbShare.putExtra("percentage.score.key", percentageScore);
                    fbShare.putExtra("level.score.key", levelPoints);
                    // The same total string as shown here, rebuilt for the share screen.
                    fbShare.putExtra("total.score.key", maxTotalPoint + " / " + maxCategoryPoint);
                    // Start the Facebook Share screen for this Facebook User.
                    GameResultsScreenActivity.this.startActivity(fbShare);
                    GameResultsScreenActivity.this.finish();
                }
                // Take the user to the next level or the category screen
                else {
                    // The same routing as the share screen's skip path: category finished, next
                    // level by id + 1, or just close.
                    if (result != null) {
                        // Has the user finished all levels in this category?
                        if (!levelManager.hasNextLevel(result.getLevelCategory(), result.getLevelId())) {
                            openCategoryFinishedScreen(result.getLevelCategory());
                        }
                        // Take the user to the next level
                        else {
                            int levelId = result.getLevelId() + 1;
                            Level nextLevel = levelManager.getLevel(result.getLevelCategory(), levelId);
                            if (nextLevel != null) {
                                openLevelIntro(nextLevel);
                            } else {
                                clearCurrentGame();
                                GameResultsScreenActivity.this.finish();
                            }
                        }
                    } else {
                        clearCurrentGame();
                        GameResultsScreenActivity.this.finish();
                    }
                }
            }
        });

        TextView playAgainButton = (TextView) findViewById(R.id.play_again);
        playAgainButton.setVisibility(isGuestUser() ? View.INVISIBLE: View.VISIBLE);
        playAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (result != null) {
                    // Replays the level just played, reusing the level looked up at start.
                    openLevelIntro(level);
                } else {
                    AlertUtils.showToast("Failed creating game. Please try again");
                }
            }
        });

        // At most one popup runs per result: the one-time unlock popup wins over the first-level
        // notification, which wins over the last-level popup.
        if (!isGuestUser() && result != null) {

            int lastLevelId = getLastLevelId(levelManager, result.getLevelCategory());
            final Preference userManager = GlobalContext.get(GlobalContext.PREFS);
            // Show the unlock popup once, after a score above 70%
            if (userManager != null && !userManager.hasShownUnlockPopup() && result.getScorePercentage() > 70) {
                showCategoryUnlocked(result.getLevelCategory().getCategory(), result.getLevelId());
                userManager.setUnlockPopupShown();
            }
            // After the first level, show the notification once
            else if (result.getLevelId() == 1) {
                boolean hasNotificationBeenShown = userManager != null && userManager.hasShownNotification();
                if (userManager != null && !hasNotificationBeenShown) {
                    // Wait 700ms before showing the notification
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            NotificationBuilder nhelper = new NotificationBuilder(GameResultsScreenActivity.this);
                            nhelper.showEditDialog();
                            userManager.setNotificationShown();
                        }
                    }, 700);
                }
            }
            // Last level of the category
            else if (result.getLevelId() == lastLevelId) {
                showCategoryUnlocked(result.getLevelCategory().getCategory(), result.getLevelId());
            }
        }
    }

    /**
     * A null from this call is what marks a guest; every visibility choice on this screen depends
     * on it.
     */
    private boolean isGuestUser() {
        return ParseUser.getCurrentUser() == null;
    }

    private int getLastLevelId(LevelManager levelManager, LevelCategory levelCategory) {
        List<Level> levels = levelManager.getLevels(levelCategory);
        // Takes the id of the last level in list order; an empty category list throws here.
        return levels.get(levels.size() - 1).getLevelId();
    }

    private boolean isFacebookInstalled() {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            // Only checks whether the package exists; NameNotFoundException means it is not
            // installed.
            pm.getPackageInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    private void openLevelIntro(Level nextLevel) {
        Class<?> nextScreen =
                nextLevel.getLevelCategory() == LevelCategory.EURO_CUP ? EuroCupLevelIntroScreen.class
                        : nextLevel.getGameType() == GameType.CONVERSATION ? ConvoLevelIntroScreen.class : LevelIntroScreen.class;

        Intent openLevelIntroIntent = new Intent(this, nextScreen);
        openLevelIntroIntent.putExtra("level.id.key", nextLevel.getLevelId());
        openLevelIntroIntent.putExtra("level.category.key", nextLevel.getLevelCategory().getCategory());
        startActivity(openLevelIntroIntent);

        clearCurrentGame();

        // Finish this screen
        this.finish();
    }

    private void openCategoryFinishedScreen(LevelCategory category) {
        Intent openCategoryFinishedIntent = new Intent(this, CategoryFinishedScreen.class);
        openCategoryFinishedIntent.putExtra("level.category.key", category.getCategory());
        startActivity(openCategoryFinishedIntent);

        clearCurrentGame();

        // Finish this screen
        this.finish();
    }

    private void showCategoryUnlocked(final String category, final int levelId ) {
        // Runs after a 700 ms delay on the main thread, once this screen's views are laid out.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LevelUnlockNotifier notifier = new LevelUnlockNotifier(GameResultsScreenActivity.this);
                notifier.show(category, levelId);
            }
        }, 700);
    }

    private void clearCurrentGame(){
        GlobalContext.bind(GlobalContext.GAME_RESULT, null);
    }

    /**
     * Thresholds are inclusive: 80% and up is stellar, 50 to under 80 is good, lower asks for a
     * retry.
     */
    private String getScoreMessage(int totalPoint, int pointScored) {
        float percentage = calculatePercentage(totalPoint, pointScored);
        String pointScoredMessage;
        if (percentage >= 80.0F) { // High score
            pointScoredMessage = "Stellar Score!";
        } else if (percentage >= 50.0F) {
            pointScoredMessage = "Good speaker!";
        } else {
            pointScoredMessage = "Maybe give it another try";
        }
        return pointScoredMessage;

    }

    private float calculatePercentage(int score, int maxScore) {
        // Float division, e.g. 35 of 50 gives 70.0; a max of 0 yields Infinity or NaN instead of
        // throwing.
        return ((float)score/(float)maxScore)*100;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops feedback sound when the screen leaves view so it does not play over the next
        // screen.
        if (feedbackPlayer != null && feedbackPlayer.isPlaying()) {
            feedbackPlayer.stop();
        }
    }
}
