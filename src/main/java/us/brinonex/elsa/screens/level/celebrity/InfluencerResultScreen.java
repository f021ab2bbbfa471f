/*
 * Builds the result screen from the finished game data kept in the global context. It shows the
 * score and stars as plain numbers, the played exercises in a vertical list, and a continue button
 * that closes the screen. Without that data the screen closes at once, before any layout is set.
 */
package us.brinonex.elsa.screens.level.celebrity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import us.brinonex.elsa.R;
import us.brinonex.elsa.game.FinishedGameData;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.screens.base.ScreenBase;

/**
 * Result of a lesson of an influencer topic: the points and stars of the finished game and the
 * sentences played, then back to the lesson list.
 */
public class InfluencerResultScreen extends ScreenBase {

    @Override
    protected String getScreenName() {
        return "Influencer Result Screen";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FinishedGameData gameData = GlobalContext.get(GlobalContext.FINISHED_GAME_DATA);
        // Returning before setContentView means none of the views below are looked up when no game
        // data is present.
        if (gameData == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_influencer_result_screen);

        TextView scoreView = findViewById(R.id.tv_score);
        scoreView.setText(String.valueOf(gameData.getCurrentScore()));
        TextView starsView = findViewById(R.id.tv_stars);
        starsView.setText(String.valueOf(gameData.getStars()));

        RecyclerView playedExercises = findViewById(R.id.rv_played_exercises);
        playedExercises.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives the whole game data and this screen as its context, and decides
        // which rows to show.
        playedExercises.setAdapter(new PlayedExerciseRecyclerViewAdapter(this, gameData));

        findViewById(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns to whichever screen started this one.
                finish();
            }
        });
    }
}
