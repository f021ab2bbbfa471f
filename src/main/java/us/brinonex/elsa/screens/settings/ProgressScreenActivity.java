package us.brinonex.elsa.screens.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import us.brinonex.elsa.R;
import us.brinonex.elsa.fonts.OpenSansSemiBoldTextView;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.level.LevelManager;
import us.brinonex.elsa.score.GameProgress;
import us.brinonex.elsa.score.ScoreFormatter;
import us.brinonex.elsa.screens.base.ScreenBase;

public class ProgressScreenActivity extends ScreenBase {
    @Override
    protected String getScreenName() {
        return "Acme User Progress Screen";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress_screen);

        // Show points and game progress.
        LevelManager levelManager = GlobalContext.get(GlobalContext.LEVEL_MANAGER);
        // Either manager may be absent; the display then falls back to "0" instead of failing.
        GameProgress gameProgress = GlobalContext.get(GlobalContext.GAME_PROGRESS);
        ((OpenSansSemiBoldTextView) findViewById(R.id.points)).setText(
                levelManager == null ? "0" : String.valueOf(levelManager.getScore()));

        // User clicks on the back button.
        ((ImageView) findViewById(R.id.back_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Show game progress.
        TextView progressDisplay = (TextView) findViewById(R.id.game_percentage);
        progressDisplay.setText(gameProgress == null ? "0" : ScoreFormatter.getRoundedStringPercent(gameProgress.getPercentage()));
    }
}
