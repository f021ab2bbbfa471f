package us.brinonex.elsa.screens.word.a.day;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import us.brinonex.elsa.R;
import us.brinonex.elsa.data.ChallengeProvider;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.home.HomeScreenActivity;

public class WordADayIntroScreen extends ScreenBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_a_day_intro_screen);

        //hide the achievement layout
        RelativeLayout starAchievementLayout = (RelativeLayout) findViewById(R.id.star_achievement_layout);
        starAchievementLayout.setVisibility(View.GONE);

        //Achievement button
        TextView achievementButton = (TextView) findViewById(R.id.achievement_button);
        achievementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGame();
            }
        });

        //Accept button
        TextView acceptButton = (TextView) findViewById(R.id.accept_button);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // count stays 0 when no challenge provider is registered, so the first-try hook is
                // skipped and the game still opens.
                int count = recordAttempt(true);
                // is it the first time?
                if (count == 1) {
                    GlobalContext.get(GlobalContext.FIRST_TRY_HANDLER).onFirstTry();
                    openGame();
                } else {
                    openGame();
                }
            }
        });

        //Skip button
        TextView skipButton = (TextView) findViewById(R.id.skip_button);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordAttempt(false);
                navigateHome();
            }
        });
    }

    private void navigateHome() {
        Intent intent = new Intent(this, HomeScreenActivity.class);
        // CLEAR_TOP removes activities above an existing home screen instead of stacking a new
        // one, and finish drops this intro screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void openGame() {
        Intent intent = new Intent(this, WordADayGameScreen.class);
        // The game screen reads the challenge holder key under the same extra name, so the value
        // is passed through unchanged; it is null if this screen was started without it.
        intent.putExtra("word.a.day.challenge.holder.key",
                getIntent().getStringExtra("word.a.day.challenge.holder.key"));
        startActivity(intent);
        // Finishing means back from the game does not return to this intro.
        finish();
    }

    private int recordAttempt(boolean tryWord) {
        ChallengeProvider challengeProvider = GlobalContext.get(GlobalContext.CHALLENGE_PROVIDER);
        int count = 0;
        if (challengeProvider != null) {
            WordADayChallengeHolder wordChallengeHolder = challengeProvider.getWordADayPrefs().getChallengeHolder();
            if (tryWord) {
                wordChallengeHolder.onTry();
                count = wordChallengeHolder.getTryCount();
            } else {
                wordChallengeHolder.onSkip();
            }
            // report the choice and its running count
            if (GlobalContext.get(GlobalContext.ANALYTICS_TRACKER) != null) {
                GlobalContext.get(GlobalContext.ANALYTICS_TRACKER).recordWordADayChallengeEvent(tryWord, tryWord ? wordChallengeHolder.getTryCount() : wordChallengeHolder.getSkipCount());
            }
            // Save runs after the counter update so the stored holder includes this choice.
            challengeProvider.getWordADayPrefs().saveChallengeHolder(wordChallengeHolder);
        }
        return count;
    }

    @Override
    public void onBackPressed() {
        // Back counts as neither try nor skip, so nothing is recorded before going home.
        navigateHome();
    }

    @Override
    public String getScreenName() {
        return "Elsa Word A Day Intro Screen";
    }
}
