package us.brinonex.elsa.screens.level;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Random;

import us.brinonex.elsa.R;
import us.brinonex.elsa.game.GameBuilder;
import us.brinonex.elsa.game.GameSession;
import us.brinonex.elsa.game.GameType;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.level.Level;
import us.brinonex.elsa.level.LevelCategory;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.game.SentenceStressGameScreen;
import us.brinonex.elsa.screens.game.WordArtGameScreen;
import us.brinonex.elsa.utils.AlertUtils;

/**
 * Level intro screen for the word art and sentence stress games
 */

public class LevelIntroScreen extends ScreenBase {
    @Override
    protected String getScreenName() {
        return "Elsa Level Intro Screen";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_intro_screen);

        int levelId = getIntent().getIntExtra("level.id.key", 0);
        String category = getIntent().getStringExtra("level.category.key");
        final LevelCategory levelCategory = LevelCategory.fromCategory(category);

        // Find a level by ID and CATEGORY if present
        final Level level = (GlobalContext.get(GlobalContext.LEVEL_MANAGER) == null) ?
                null : GlobalContext.get(GlobalContext.LEVEL_MANAGER)
                .getLevel(levelCategory, levelId);

        if (level == null) {
            finishWithError();
            return;
        }

        // Background
        int[] levelIntroBgs = new int[] {R.drawable.level_intro_bg_blue, R.drawable.level_intro_bg_green,
                R.drawable.level_intro_bg_orange, R.drawable.level_intro_bg_purple, R.drawable.level_intro_bg_pink};
        Random r = new Random();
        // A random background is picked on each onCreate, so a rotation or recreation may change
        // the colour.
        int bgResId = levelIntroBgs[r.nextInt(levelIntroBgs.length)];

        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        mainLayout.setBackgroundResource(bgResId);

        // Circle
        boolean isWordArtLevel = level.getGameType() == GameType.PRONUNCIATION;
        ImageView circle = (ImageView) findViewById(R.id.level_circle);
        circle.setImageResource(isWordArtLevel ? R.drawable.phoneme_outer_circle : R.drawable.stress_outer_circle);

        // Phoneme
        if(isWordArtLevel) {
            TextView phoneme = (TextView) findViewById(R.id.level_phoneme);
            phoneme.setText(level.getLevelInfo().getLevelPhoneme());
        }

        // Level ID
        TextView levelId1 = (TextView) findViewById(R.id.level_id);
        // The trailing space here and the leading space on the total count put a gap between the
        // two texts, for example "Level 3 " and " 10".
        levelId1.setText(level.getLevelInfo().getLevelName() + " ");

        // Total level count
        List<Level> levels = GlobalContext.get(GlobalContext.LEVEL_MANAGER)
                .getLevelsByCategory(levelCategory);
        // The total is found by looking up the level whose id equals the category's level count.
        // This assumes ids run 1..n with no gaps. If no level has that id, totalLevel is null and
        // the next call throws.
        Level totalLevel = GlobalContext.get(GlobalContext.LEVEL_MANAGER)
                .getLevel(levelCategory, levels.size());
        TextView totalLevelCount = (TextView) findViewById(R.id.total_level_count);
        totalLevelCount.setText(" " + String.valueOf(totalLevel.getLevelId()));
        // Level title
        TextView levelTitle = (TextView) findViewById(R.id.level_description_title);

        // The title colour must follow the randomly chosen background, so it is derived from
        // bgResId, not from the level.
        int textColorResId = getTextColorResId(bgResId);
        levelTitle.setTextColor(getResources().getColor(textColorResId));
        levelTitle.setText(level.getLevelInfo().getLevelTitle());

        TextView levelDescription = (TextView) findViewById(R.id.level_description);
        levelDescription.setText(level.getLevelInfo().getDescription());

        // Start button
        TextView startButton = (TextView) findViewById(R.id.start_button);
        // Level id 1 is the first level of its category, so it gets the "GET STARTED" label.
        startButton.setText(level.getLevelId() == 1 ? "GET STARTED" : "START");
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Build the game with the given Level info from previous screen.
                GameSession gameSession = new GameBuilder(level.getLevelId(), level.getLevelCategory(),
                        level.getGameType()).build();

                // Check if we have created new Game instance.
                if (gameSession != null) {
                    GlobalContext.bind(GlobalContext.GAME_SESSION, gameSession);

                    // Create the screen intent using game type,
                    // word art levels open the word art game, others the sentence stress game.
                    Intent intent = new Intent(LevelIntroScreen.this, (gameSession.getGameType() == GameType.PRONUNCIATION ?
                            WordArtGameScreen.class : SentenceStressGameScreen.class));
                    // The extras repeat the level id and category so the game screen can look the
                    // level up again.
                    intent.putExtra("level.category.key", levelCategory.getCategory());
                    intent.putExtra("level.id.key", level.getLevelId());
                    startActivity(intent);
                    finish();
                    return;
                }

                AlertUtils.showToast("Failed to create game. Try again");
            }
        });
    }

    /**
     * Every background in levelIntroBgs needs a case here. A new background without one falls back
     * to white text.
     */
    private int getTextColorResId(int bgResId) {
        switch (bgResId) {
            case R.drawable.level_intro_bg_blue:
                return R.color.level_text_blue;

            case R.drawable.level_intro_bg_green:
                return R.color.level_text_green;

            case R.drawable.level_intro_bg_orange:
                return R.color.level_text_orange;

            case R.drawable.level_intro_bg_pink:
                return R.color.level_text_pink;

            case R.drawable.level_intro_bg_purple:
                return R.color.level_text_purple;

            default:
                return R.color.white;
        }
    }
}
