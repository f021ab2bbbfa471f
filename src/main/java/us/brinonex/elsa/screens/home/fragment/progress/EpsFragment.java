package us.brinonex.elsa.screens.home.fragment.progress;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import us.brinonex.elsa.R;
import us.brinonex.elsa.api.user.server.model.receive.LevelPoints;
import us.brinonex.elsa.content.holder.ContentHolder;
import us.brinonex.elsa.fonts.FiraSansMediumTextView;
import us.brinonex.elsa.fonts.FiraSansRegularTextView;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.score.ScoreFormatter;
import us.brinonex.elsa.score.model.GlobalScoreModel;

public class EpsFragment extends Fragment {

    private ProgressBar progressBar;
    private TextView percentText;
    private TextView pointsText;
    private View scoreLayout;
    private TextView naMessageText;
    private boolean viewCreated = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_eps, container, false);

        naMessageText = view.findViewById(R.id.naMessage);
        scoreLayout = view.findViewById(R.id.layout_score);
        pointsText = (FiraSansRegularTextView) view.findViewById(R.id.tvPoint);
        percentText = (FiraSansMediumTextView) view.findViewById(R.id.tvPercent);
        progressBar = view.findViewById(R.id.circularProgressbar);

        return view;
    }

    /**
     * Starts from the "N/A" state and only swaps to the score layout when prefs, the content
     * holder and content availability are all present. It does nothing before onViewCreated.
     */
    public void fetchData() {

        if (!viewCreated) {
            return;
        }

        //Show "N/A"
        naMessageText.setVisibility(View.VISIBLE);
        scoreLayout.setVisibility(View.GONE);

        Preference prefs = GlobalContext.get(GlobalContext.PREFS);
        ContentHolder contentHolder = GlobalContext.get(GlobalContext.CONTENT_HOLDER);

        if (prefs != null && contentHolder != null && prefs.getContentPrefs().isContentsAvailable()) {
            //Get the finished lessons count
            int finishLessonsCount = contentHolder.getLessonFinishedCount();

            //Hide "N/A"
            naMessageText.setVisibility(View.GONE);
            scoreLayout.setVisibility(View.VISIBLE);

            //Last 7 days score
            if (finishLessonsCount >= 5) {
                updateLast7DayScore();
            } else {
                pointsText.setText("N/A");
            }

            //Find the user's percentage
            boolean isBootStrap = false;
            // -1 is the "no score" marker. Any value of 0 or below, or a bootstrap score, is shown
            // as "N/A" with empty progress.
            float percentage = -1.0f;
            if (prefs != null && prefs.getGlobalScoreHolder() != null) {
                GlobalScoreModel globalScore = prefs.getGlobalScoreHolder();
                percentage = globalScore.getGlobalNativeSpeakerPercentage();
                isBootStrap = globalScore.isBootstrap();
            }

            //"N/A" if user is bootstrap
            percentText.setText((percentage > 0.0f && !isBootStrap) ? ScoreFormatter.getRoundedStringPercent(percentage) : "N/A");

            // Progress is set before max. A value above 100 is clamped by the bar to the default
            // max of 100, which is also the value set here.
            progressBar.setProgress((percentage > 0.0f && !isBootStrap) ? Math.round(percentage) : 0);
            progressBar.setSecondaryProgress(100);
            progressBar.setMax(100);
        }
    }

    /**
     * Returns -1 when the prefs or the level points are missing. The caller treats any value of 0
     * or below as "N/A".
     */
    private int getLevelPointsTotal() {
        Preference prefs = GlobalContext.get(GlobalContext.PREFS);
        if (prefs == null) {
            return -1;
        }

        LevelPoints levelPoints = prefs.getLevelPoints();
        return levelPoints != null ? levelPoints.getPoints() : -1;
    }

    /**
     * Public so it can be refreshed on its own. It shows the total only when it is positive and at
     * least 5 lessons are finished; a missing content holder counts as 0 lessons.
     */
    public void updateLast7DayScore() {
        final int pointCount = getLevelPointsTotal();

        ContentHolder contentHolder = GlobalContext.get(GlobalContext.CONTENT_HOLDER);
        int finishLessonsCount = (contentHolder == null) ? 0 : contentHolder.getLessonFinishedCount();

        if (pointsText != null) {
            pointsText.setText((pointCount > 0 && finishLessonsCount >= 5) ? String.valueOf(pointCount) : "N/A");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewCreated = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        fetchData();
    }
}
