package us.brinonex.elsa.screens.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.widget.ShareButton;

import us.brinonex.elsa.R;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.level.Level;
import us.brinonex.elsa.level.LevelCategory;
import us.brinonex.elsa.level.LevelManager;
import us.brinonex.elsa.model.ConversationSession;
import us.brinonex.elsa.game.GameType;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.level.CategoryFinishedScreen;
import us.brinonex.elsa.screens.level.ConvoLevelIntroScreen;
import us.brinonex.elsa.screens.level.EuroCupLevelIntroScreen;
import us.brinonex.elsa.screens.level.LevelIntroScreen;

public class FBShareScreen extends ScreenBase {

    private CallbackManager callbackManager;
    private ConversationSession gameResult;
    private LevelManager levelManager;

    @Override
    protected String getScreenName() {
        return "Speako Facebook Share Screen";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Initialize Facebook SDK, if needed.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }
        super.onCreate(savedInstanceState);

        gameResult = GlobalContext.get(GlobalContext.GAME_RESULT);

        // The result is read from a process-wide global, not from the intent, so it can be gone
        // when this screen is recreated on its own; the early return skips every view lookup
        // below.
        if(gameResult == null){
            finishWithError();
            return;
        }

        setContentView(R.layout.activity_fb_share_screen);

        levelManager = GlobalContext.get(GlobalContext.LEVEL_MANAGER);
        callbackManager = CallbackManager.Factory.create();

        // These strings come from the results screen's extras; any that is absent arrives as null
        // and shows as empty text.
        String screenTitle = getIntent().getStringExtra("screen.title.key");
        String percentageScore = getIntent().getStringExtra("percentage.score.key");
        String levelPoints = getIntent().getStringExtra("level.score.key");
        String totalPoints = getIntent().getStringExtra("total.score.key");


        // A high score needs an earlier nonzero best that is now beaten; a first play with
        // previous best 0 never counts, e.g. previous 0 and score 40 gives false, previous 30 and
        // score 40 gives true.
        boolean isHighScore = (gameResult.getPreviousHighScore() != 0 && gameResult.getScore() > gameResult.getPreviousHighScore());

        ((TextView) findViewById(R.id.screen_title)).setText(screenTitle);

        String categoryTitle = "CATEGORY: " + gameResult.getLevelCategory();
        ((TextView) findViewById(R.id.category_name)).setText(categoryTitle);

        String levelTitle = "LEVEL: " + gameResult.getLevelId();
        ((TextView) findViewById(R.id.level_id)).setText(levelTitle);

        ((TextView) findViewById(R.id.high_score)).setVisibility(isHighScore ? View.VISIBLE : View.GONE);

        ((TextView) findViewById(R.id.game_percentage)).setText(percentageScore);
        ((TextView) findViewById(R.id.level_points)).setText(levelPoints);
        ((TextView) findViewById(R.id.total_points)).setText(totalPoints);

        ShareButton shareButton = (ShareButton)findViewById(R.id.share_btn);

        ShareContentBuilder shareBldr = new ShareContentBuilder(this, categoryTitle, levelTitle, screenTitle,
                percentageScore, levelPoints, totalPoints, isHighScore);

        ShareContent content = shareBldr.build(shareButton);
        shareButton.setShareContent(content);

        // Callback registration
        shareButton.registerCallback(callbackManager, new FacebookCallback() {
            @Override
            public void onSuccess(Object result) {
                onShareResult((Sharer.Result) result);
            }

            public void onShareResult(Sharer.Result result) {
                goToNextScreen();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });

        ((TextView) findViewById(R.id.skip_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // goToNextScreen already finishes on every path, so the extra finish only repeats
                // it.
                goToNextScreen();
                finish();
            }
        });
    }

    /**
     * Picks the next destination: the category-finished screen when no level follows, else the
     * intro for level id + 1. Every path clears the stored result and finishes this screen.
     */
    private void goToNextScreen(){
        if(gameResult != null) {
            // Has the user finished all levels in this category?
            if (!levelManager.hasNextLevel(gameResult.getLevelCategory(), gameResult.getLevelId())) {
                openCategoryFinishedScreen(gameResult.getLevelCategory());
            }
            // Take the user to the next level
            else {
                // Next level is assumed to be the current id plus one, e.g. level 3 leads to level
                // 4; if no level has that id the game is just closed.
                int nextLevelId = gameResult.getLevelId() + 1;
                Level nextLevel = levelManager.getLevel(gameResult.getLevelCategory(), nextLevelId);
                if (nextLevel != null) {
                    openLevelIntro(nextLevel);
                } else {
                    clearCurrentGame();
                    finish();
                }
            }
        }
        else {
            clearCurrentGame();
            finish();
        }
    }

    private void openCategoryFinishedScreen(LevelCategory category) {
        Intent openCategoryFinishedIntent = new Intent(this, CategoryFinishedScreen.class);
        openCategoryFinishedIntent.putExtra("level.category.key", category.getCategory());
        startActivity(openCategoryFinishedIntent);

        clearCurrentGame();

        // Finish this screen
        this.finish();
    }

    /**
     * EURO_CUP is checked first, so a Euro Cup conversation level still gets the Euro Cup intro.
     */
    private void openLevelIntro(Level nextLevel) {
        Class<?> nextScreen;

        if (nextLevel.getLevelCategory() == LevelCategory.EURO_CUP)
            nextScreen = EuroCupLevelIntroScreen.class;
        else if (nextLevel.getGameType() == GameType.CONVERSATION)
            nextScreen = ConvoLevelIntroScreen.class;
        else
            nextScreen = LevelIntroScreen.class;

        Intent openLevelIntroIntent = new Intent(this, nextScreen);
        openLevelIntroIntent.putExtra("level.id.key", nextLevel.getLevelId());
        openLevelIntroIntent.putExtra("level.category.key", nextLevel.getLevelCategory().getCategory());
        startActivity(openLevelIntroIntent);

        // Cleared only after startActivity, so the new screen is already launched before the
        // shared result is dropped.
        clearCurrentGame();

        // Finish this screen
        this.finish();
    }

    private void clearCurrentGame(){
        GlobalContext.bind(GlobalContext.GAME_RESULT, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the share dialog's result to the callback manager; without this line the
        // registered FacebookCallback is never invoked.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


}
