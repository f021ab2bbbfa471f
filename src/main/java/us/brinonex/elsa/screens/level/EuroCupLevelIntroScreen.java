package us.brinonex.elsa.screens.level;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import us.brinonex.elsa.R;
import us.brinonex.elsa.game.GameBuilder;
import us.brinonex.elsa.game.GameSession;
import us.brinonex.elsa.game.GameType;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.level.Level;
import us.brinonex.elsa.level.LevelCategory;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.game.ConversationGameScreen;
import us.brinonex.elsa.screens.game.FlipCardGameScreen;
import us.brinonex.elsa.utils.AlertUtils;

/**
 * Euro cup level start screen for the conversation and flip card games
 */

public class EuroCupLevelIntroScreen extends ScreenBase {
    @Override
    protected String getScreenName() {
        return "Elsa Euro Cup Level Intro Screen";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_euro_cup_level_intro_screen);

        int levelId = getIntent().getIntExtra("level.id.key", 0);
        String category = getIntent().getStringExtra("level.category.key");
        LevelCategory levelCategory = LevelCategory.fromCategory(category);

        // Find a level by ID and CATEGORY if present
        final Level level = (GlobalContext.get(GlobalContext.LEVEL_MANAGER) == null) ?
                null : GlobalContext.get(GlobalContext.LEVEL_MANAGER)
                .getLevel(levelCategory, levelId);

        // A missing provider or level closes the screen before any view is filled in.
        if (level == null) {
            finishWithError();
            return;
        }

        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        // The background, type name and description all come from switches that treat an unmatched
        // type as PRONUNCIATION, the word art game.
        mainLayout.setBackgroundResource(getBackgroundResId(level.getGameType()));

        // Back button click
        ImageView backButton = (ImageView) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Level ID
        TextView levelId1 = (TextView) findViewById(R.id.level_id);
        levelId1.setText(level.getLevelInfo().getLevelName());

        // Level title
        TextView levelTitle = (TextView) findViewById(R.id.level_title);
        levelTitle.setText(level.getLevelInfo().getLevelTitle());

        // Game type
        TextView gameType = (TextView) findViewById(R.id.game_type);
        gameType.setText(getGameTypeName(level.getGameType()));

        // Game details
        TextView elsaSaysTips = (TextView) findViewById(R.id.game_description);
        elsaSaysTips.setText(getGameDescription(level.getGameType()));

        // Listen button
        TextView listenButton = (TextView) findViewById(R.id.listen_button);
        // Only conversation levels have a listen mode. GONE removes the button so the play button
        // takes its place.
        listenButton.setVisibility(level.getGameType() == GameType.CONVERSATION ? View.VISIBLE : View.GONE);
        listenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startGame(level, false);
            }
        });

        // Play button
        TextView playButton = (TextView) findViewById(R.id.play_button);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startGame(level, true);
            }
        });

        // For conversations the play button starts role play. Other types have a single play mode.
        String btnTxt = level.getGameType() == GameType.CONVERSATION ? "Practice via Role Play" : "Play";
        playButton.setText(btnTxt);
    }

    /**
     * isConvoGamePlaySelected is true for role play and false for listen. It is ignored for
     * non-conversation levels.
     */
    private void startGame(Level level, boolean isConvoGamePlaySelected) {
        boolean isConvoGame = (level.getGameType() == GameType.CONVERSATION);

        // Build the game with the given Level info from previous screen.
        GameSession gameSession = new GameBuilder(level.getLevelId(), level.getLevelCategory(),
                level.getGameType()).build();

        // Check if we have created new Game instance.
        if (gameSession != null) {
            // The session must be in GlobalContext before the game activity starts, because that is
            // where the game screen takes it from.
            GlobalContext.bind(GlobalContext.GAME_SESSION, gameSession);

            // Create the screen intent using game type,
            // conversation levels open the conversation game, others the flip card game.
            Intent intent = new Intent(this, (isConvoGame ? ConversationGameScreen.class
                    : FlipCardGameScreen.class));
            intent.putExtra("level.category.key", level.getLevelCategory().getCategory());
            intent.putExtra("level.id.key", level.getLevelId());

            // Current conversation game play option.
            if (isConvoGame) {
                // The flip card screen gets no play flag, only conversation games read it.
                intent.putExtra("is.convo.game.play.selected", isConvoGamePlaySelected);
            }

            // This screen is finished on success only. On failure it stays open so the user can
            // tap again after the toast.
            startActivity(intent);
            finish();
            return;
        }

        AlertUtils.showToast("Failed to create game. Try again");
    }

    /**
     * PRONUNCIATION (the word art game) and any type not listed share the word art background.
     */
    private int getBackgroundResId(GameType gameType) {
        switch (gameType) {
            case WORD_STRESS:
                return R.drawable.eurocup_level_intro_word_stress_bg;

            case CONVERSATION:
                return R.drawable.eurocup_level_intro_convo_bg;

            case PRONUNCIATION:
            default:
                return R.drawable.eurocup_level_intro_word_art_bg;
        }
    }

    // Game type name
    private String getGameTypeName(GameType gameType) {
        switch (gameType) {
            case WORD_STRESS:
                return "Word Stress";

            case CONVERSATION:
                return "Conversation";

            case PRONUNCIATION:
            default:
                return "Word Sound";
        }
    }

    // Game description
    private String getGameDescription(GameType gameType) {
        switch (gameType) {
            case WORD_STRESS:
                return "Learn to place your stress at the right syllable in a word. Focus on the big-font letters.";

            case CONVERSATION:
                return "Listen to the conversation first. Then do a roleplay with Elsa. Focus on the underlined words that you just learned in previous lessons";

            case PRONUNCIATION:
            default:
                return "Learn to pronounce the words correctly by focusing on the underlined sounds";
        }
    }
}
