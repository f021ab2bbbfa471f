package us.brinonex.elsa.screens.game.listening;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;

import java.text.DecimalFormat;

import us.brinonex.elsa.R;

public class ListeningGameResultsActivityScreen extends Activity{
    private RelativeLayout scoreScreenLayout;
    private LinearLayout resultsScreenLayout;
    private int correctAnswers;
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listening_game_results_screen);

        scoreScreenLayout = (RelativeLayout)findViewById(R.id.score_screen_layout);
        resultsScreenLayout = (LinearLayout)findViewById(R.id.results_screen_layout);

        callbackManager = CallbackManager.Factory.create();
        // Both extras default to 0 when they are absent.
        correctAnswers = getIntent().getIntExtra("NO_OF_CORRECT_ANSWERS", 0);
        showScore(getIntent().getIntExtra("CURRENT_SCORE",0));
    }

    private void showScore(int score) {
        scoreScreenLayout.setVisibility(View.VISIBLE);
        resultsScreenLayout.setVisibility(View.GONE);

        TextView pointsView = (TextView) findViewById(R.id.points);
        pointsView.setText(Integer.toString(score));

        ImageView star1 = (ImageView) findViewById(R.id.star_1);
        ImageView star2 = (ImageView) findViewById(R.id.star_2);
        ImageView star3 = (ImageView) findViewById(R.id.star_3);

        // The first star is always set. Below 400 only the first star turns gold, from 400 to 899
        // two do, and 900 or more gives all three.
        if (score < 400) {
            star1.setBackgroundResource(R.drawable.gold_star);
        }
        else if (score < 900){
            star1.setBackgroundResource(R.drawable.gold_star);
            star2.setBackgroundResource(R.drawable.gold_star);
        }
        else {
            star1.setBackgroundResource(R.drawable.gold_star);
            star2.setBackgroundResource(R.drawable.gold_star);
            star3.setBackgroundResource(R.drawable.gold_star);
        }

        ((TextView) findViewById(R.id.continue_button_2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showResultsScreen();
            }
        });
    }

    private void showResultsScreen() {
        scoreScreenLayout.setVisibility(View.GONE);
        resultsScreenLayout.setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.percentage)).setText(formatPercentage());
        ((TextView) findViewById(R.id.proficiency_level_text)).setText(getProficiencyLevel(calculatePercentage()));

        final ShareButton shareButton = (ShareButton) findViewById(R.id.fb_share);
        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                .setQuote("Check out Voxly, an award-winning mobile app to help you speak English like a native speaker! \uD83D\uDCF2" +
                        "Voxly ")
                .setContentUrl(Uri.parse("http://www.speech-app.example/"))
                .build();

        // A successful share closes the screen just like the continue button. Cancel and error
        // leave the results screen open.
        shareButton.registerCallback(callbackManager, new FacebookCallback() {
            @Override
            public void onSuccess(Object o) {
                handleShareSuccess((Sharer.Result) o);
            }

            public void handleShareSuccess(Sharer.Result result) {
                finish();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException e) {

            }
        });

        shareButton.setShareContent(shareLinkContent);

        FrameLayout shareLayout = (FrameLayout) findViewById(R.id.facebook_share_layout);
        // Taps anywhere on the wrapping layout are passed on to the share button.
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareButton.performClick();
            }
        });

        ((TextView) findViewById(R.id.continue_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private String formatPercentage() {
        float percentage = calculatePercentage();
        // Zero correct answers, including a missing extra that defaults to 0, shows "-" instead of
        // "0%". A negative count also lands here.
        if (percentage <= 0.0f) {
            return "-";
        }
        // "#.##" drops trailing zeros and keeps at most two decimals, so 60.0 prints as "60" and
        // the final string is "60%".
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(percentage) + "%";
    }

    private float calculatePercentage(){
        // Assumes a fixed total of five questions, so each correct answer adds 20 points: 3
        // correct gives 60.0, and 5 gives 100.0. The count is not clamped, so more than five gives
        // over 100.
        return ((correctAnswers/5.0f) * 100.0f);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result of the share dialog to the Facebook callback manager; without this
        // the callbacks registered on the share button never fire.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The bands are half-open on the low side: 50 and 70 are Intermediate, 90 is Advance, and only
     * above 90 is Native. With five questions the possible values are 0, 20, 40, 60, 80 and 100,
     * so 60 is Intermediate and 80 is Advance.
     */
    private String getProficiencyLevel(float percent) {
        if (percent < 50.0f) {
            return ("Beginner");
        }
        else if (percent >= 50.0f && percent <= 70.0f) {
            return ("Intermediate");
        }
        else if (percent > 70.0f && percent <= 90.0f) {
            return ("Advance");
        }
        else {
            return ("Native");
        }
    }
}
