package us.brinonex.elsa.screens.level;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.ParseUser;

import us.brinonex.elsa.R;
import us.brinonex.elsa.game.GameBuilder;
import us.brinonex.elsa.game.GameSession;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.level.Level;
import us.brinonex.elsa.level.LevelCategory;
import us.brinonex.elsa.level.LevelInfo;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.game.ConversationGameScreen;

/**
 * Conversation game intro screen
 */

public class ConvoLevelIntroScreen extends ScreenBase {
    @Override
    protected String getScreenName() {
        return "Elsa Conversation Level Intro Screen";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convo_level_intro_screen);

        // A missing id falls back to 0, and the level is then looked up with whatever the provider
        // returns for 0.
        int levelId = getIntent().getIntExtra("level.id.key", 0);
        String category = getIntent().getStringExtra("level.category.key");
        LevelCategory levelCategory = LevelCategory.fromCategory(category);

        // Get the current level by id and category.
        final Level level = (GlobalContext.get(GlobalContext.LEVEL_MANAGER) == null) ?
                null : GlobalContext.get(GlobalContext.LEVEL_MANAGER).getLevel(levelCategory, levelId);
        // A missing provider or level, such as for an unknown id or category, closes the screen.
        if (level == null) {
            finishWithError();
            return;
        }
        LevelInfo levelInfo = level.getLevelInfo();

        // An illustration id of -1 means the level has none, and the layout's own image is kept.
        if (levelInfo.getIllustrationResId() != -1) {
            ImageView levelIllustration = (ImageView) findViewById(R.id.level_illustrator);
            levelIllustration.setImageResource(levelInfo.getIllustrationResId());
        }

        TextView levelTitle = (TextView) findViewById(R.id.level_title);
        levelTitle.setText(levelInfo.getLevelTitle());

        TextView levelDescription = (TextView) findViewById(R.id.level_description);
        levelDescription.setText(levelInfo.getDescription());

        TextView listenButton = (TextView) findViewById(R.id.listen_button);
        listenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startConvoGame(false, level);
            }
        });

        TextView playButton = (TextView) findViewById(R.id.play_button);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startConvoGame(true, level);
            }
        });

        // The role-play button is only usable when ParseUser.getCurrentUser() returns non-null. INVISIBLE keeps its
        // space so the layout does not shift.
        playButton.setVisibility(ParseUser.getCurrentUser() == null  ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Listen and role play share one session setup and differ only in the flag the game screen
     * reads.
     */
    private void startConvoGame(boolean roleplaySelected, Level level) {
        GameSession gameSession = new GameBuilder(level.getLevelId(),
                level.getLevelCategory(), level.getGameType()).build();
        // The game screen takes the session from GlobalContext, so it must be stored before the
        // activity starts.
        GlobalContext.bind(GlobalContext.GAME_SESSION, gameSession);

        Intent intent = new Intent(this, ConversationGameScreen.class);
        intent.putExtra("level.category.key", level.getLevelCategory().getCategory());
        intent.putExtra("level.id.key", level.getLevelId());
        intent.putExtra("is.convo.game.play.selected", roleplaySelected);
        startActivity(intent);
        // This screen finishes so that Back from the game does not return to the intro.
        finish();
    }
}
