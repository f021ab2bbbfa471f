package us.brinonex.elsa.screens.word.a.day;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import us.brinonex.elsa.R;
import us.brinonex.elsa.analytics.AnalyticsEvent;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.home.HomeScreenActivity;
import us.brinonex.elsa.sound.MusicHolder;
import us.brinonex.elsa.sound.SoundPlayer;
import us.brinonex.elsa.user.UserProfile;

public class WordADayGameFinishedScreen extends ScreenBase {
    private SoundPlayer soundPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_a_day_game_finished_screen);

        Intent intent = getIntent();

        // A missing or unknown extra gives null here, and every check below then picks the failed
        // branch.
        WordADayChallengeResult result = WordADayChallengeResult.fromResult(intent.getStringExtra("word.a.day.challenge.result.key"));
        String nativeSpeakerPercentage = getIntent().getStringExtra("native.speaker.percentage.key");

        TextView nextButton = findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GlobalContext.get(GlobalContext.ANALYTICS_TRACKER) != null) {
                    GlobalContext.get(GlobalContext.ANALYTICS_TRACKER).recordEvent(AnalyticsEvent.WORD_A_DAY_RESULT_SCREEN_CONTINUE_BUTTON_PRESS);
                }

                goToHome();
            }
        });

        RelativeLayout mainLayout = findViewById(R.id.main_layout);
        // The four views below share one three-way choice: FINISHED, PARTIALLY_FINISHED, and
        // everything else including null treated as failed.
        mainLayout.setBackgroundResource(result == WordADayChallengeResult.FINISHED ? R.drawable.wordaday_challenge_finished_bg :
                ((result == WordADayChallengeResult.PARTIALLY_FINISHED) ? R.drawable.wordaday_challenge_partially_finished_bg : R.drawable.wordaday_challenge_failed_bg));

        ImageView resultIcon = findViewById(R.id.result_icon);
        resultIcon.setImageResource(result == WordADayChallengeResult.FINISHED ? R.drawable.wordaday_result_3_stars :
                ((result == WordADayChallengeResult.PARTIALLY_FINISHED) ? R.drawable.wordaday_result_2_stars : R.drawable.wordaday_result_1_star));

        TextView screenTitle = findViewById(R.id.screen_title);
        screenTitle.setText(result == WordADayChallengeResult.FINISHED ? getString(R.string.challenge_finished_title) :
                ((result == WordADayChallengeResult.PARTIALLY_FINISHED) ? getString(R.string.challenge_partially_finished_title) : getString(R.string.challenge_failed_title)));

        TextView titleDescription = findViewById(R.id.title_description);
        titleDescription.setText(result == WordADayChallengeResult.FINISHED ? getString(R.string.challenge_finished_title_description) :
                ((result == WordADayChallengeResult.PARTIALLY_FINISHED) ? getString(R.string.challenge_partially_finished_description) : getString(R.string.challenge_failed_title_description)));

        TextView nativeSpeakerPercentageView = findViewById(R.id.score_percentage);
        nativeSpeakerPercentageView.setText(nativeSpeakerPercentage);

        TextView totalStarCountView = findViewById(R.id.total_star_count);
        UserProfile profile = GlobalContext.get(GlobalContext.PREFS).getUserProfile();
        // Without a profile the whole star count block is hidden, not just the number.
        if (profile != null) {
            totalStarCountView.setText(String.valueOf(GlobalContext.get(GlobalContext.WORD_A_DAY_STATS).getTotalStarCount()));
        } else {
            findViewById(R.id.star_count_layout).setVisibility(View.GONE);
        }

        nativeSpeakerPercentageView.setText(nativeSpeakerPercentage);

        soundPlayer = new SoundPlayer(this);
        // Only FAILED gets the failure sound; a null result plays the success sound even though
        // the views show failure.
        soundPlayer.playSound(result == WordADayChallengeResult.FAILED ? MusicHolder.getLevelTryAgainMusic() : MusicHolder.getLevelFinishedMusic(), SoundPlayer.SoundType.SYSTEM_SOUND);
    }

    private void goToHome() {
        Intent i = new Intent(this, HomeScreenActivity.class);
        // CLEAR_TOP removes activities above an existing home screen instead of stacking another
        // one on top.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The player exists only once onCreate has reached this point, hence the null check.
        if (soundPlayer != null) {
            soundPlayer.onStop();
        }
    }

    @Override
    public void onBackPressed() {
        goToHome();
    }

    @Override
    public String getScreenName() {
        return "Elsa Word A Day Game Finished Screen";
    }
}
