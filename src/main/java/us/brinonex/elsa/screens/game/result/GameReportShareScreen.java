package us.brinonex.elsa.screens.game.result;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.facebook.FacebookSdk;

import java.io.ByteArrayOutputStream;
import java.io.File;

import us.brinonex.elsa.R;
import us.brinonex.elsa.api.content.server.model.Module;
import us.brinonex.elsa.api.content.server.model.Theme;
import us.brinonex.elsa.content.holder.ContentHolder;
import us.brinonex.elsa.fonts.FontUtils;
import us.brinonex.elsa.game.FinishedGameData;
import us.brinonex.elsa.game.GameType;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.utils.FileUtils;
import us.brinonex.elsa.utils.LocaleHelper;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Copy of the report with no interactive parts. It is built only to screenshot the layout and hand
 * it to the system share chooser, and it closes when that returns.
 */
public class GameReportShareScreen extends Activity {

    // GUI
    private LinearLayout invertProgressLayout, posMakerLayout, contentView;
    private TextView scoreInPercentText, userLevelText, overallScoreText, beginnerLevelText, intermediateLevelText,
            advanceLevelText, expertLevelText, pScoreText, lessonTitleText;
    private int barMaxWidth, screenWidth;

    /**
     * Renders the main layout through the drawing cache and copies the result, so the bitmap
     * returned does not depend on the view's cache. The layout must already be measured and drawn,
     * or the cache can be empty.
     */
    private Bitmap captureMainLayout() {
        // capture main layout
        RelativeLayout screen = (RelativeLayout) findViewById(R.id.main_layout);
        screen.setDrawingCacheEnabled(true);
        screen.buildDrawingCache();
        return Bitmap.createBitmap(screen.getDrawingCache());
    }

    private int getScreenWidth() {
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        return size.x;
    }

    @SuppressLint("StaticFieldLeak")
    private void shareReportImage() {
        // The task body immediately hands all work back to the UI thread. So capturing,
        // compressing, writing the file and starting the chooser all run on the main thread, and
        // doInBackground only posts that work.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // capture screen shot
                        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality value of 100 has no effect on the
                        // output.
                        captureMainLayout().compress(Bitmap.CompressFormat.PNG, 100, stream);

                        // save the captured image
                        File dir = FileUtils.getDirectoryFile(getCacheDir().getAbsolutePath()
                                + File.separator + "/Images", false);
                        File file = new File(dir.getAbsolutePath() + "/game_report.png");
                        FileUtils.saveImageFile(stream, file.getAbsolutePath());

                        // share with others
                        Uri uri = FileProvider.getUriForFile(GameReportShareScreen.this, getPackageName(), file);
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("image/png");
                        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        share.putExtra(Intent.EXTRA_SUBJECT, "Take a look at my ELSA score");
                        share.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("Check out my results from ELSA. Start improve your"
                                + " English speaking skills today with ELSA. <a>https://play.google.com/store/apps/details?id=us.brinonex.elsa&hl=en</a>"));

                        // The request code is not checked. Any result, including cancel, closes
                        // this screen through onActivityResult.
                        startActivityForResult(Intent.createChooser(share, "Share using"), 1);
                    }
                });
                return null;
            }
        }.execute();
    }

    /**
     * Closes once the chooser returns, so this screen never stays on the back stack after sharing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Initialize FB before super.onCreate(savedInstanceState)
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }

        super.onCreate(savedInstanceState);

        final FinishedGameData finishedGameData = GlobalContext.get(GlobalContext.FINISHED_GAME_DATA);
        // Unlike the report screen, this one just closes when there is no game data, since there
        // is nothing to share.
        if (finishedGameData == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_curriculum_report_share);

        bindViews();
        screenWidth = getScreenWidth();
        barMaxWidth = calculateBarWidth();

        final GameType gameType = finishedGameData.getGameType();
        final ImageView soundIcon = (ImageView) findViewById(R.id.img_sound_ico);

        lessonTitleText.setText(getModuleTitle(finishedGameData.getModuleId()));

        // VIDEO_CONVERSATION is not listed here, so it keeps the layout's default icon and label
        // in the shared image.
        switch (gameType) {
            case CONVERSATION:
                soundIcon.setImageResource(R.drawable.lesson_conversation);
                pScoreText.setText(R.string.sound_pronunciation_score);
                break;
            case LISTEN_AUDIO2TEXT:
                soundIcon.setImageResource(R.drawable.headphone_icon);
                pScoreText.setText(R.string.listening_score);
                break;
            case LISTEN_TEXT2AUDIO:
                soundIcon.setImageResource(R.drawable.headphone_icon);
                pScoreText.setText(R.string.listening_score);
                break;
            case SENTENCE_STRESS:
                soundIcon.setImageResource(R.drawable.lesson_sentence_stress);
                pScoreText.setText(R.string.test_stress_score);
                break;
            case PRONUNCIATION:
                soundIcon.setImageResource(R.drawable.lesson_word_sound);
                pScoreText.setText(R.string.sound_pronunciation_score);
                break;
            case WORD_STRESS:
                soundIcon.setImageResource(R.drawable.lesson_intro_word_stress_icon);
                pScoreText.setText(R.string.test_stress_score);
                break;
        }

        int score = (int) finishedGameData.getNativeScorePercentage();

        //update level
        scoreInPercentText.setText(TextUtils.concat(score + "%"));
        int levelStringId;
        if (score < 50) {
            levelStringId = R.string.level_beginner_;
        } else if (score < 70) {
            levelStringId = R.string.level_intermediate;
        } else if (score < 90) {
            levelStringId = R.string.level_advanced;
        } else {
            levelStringId = R.string.level_expert;
        }
        userLevelText.setText(levelStringId);
        // Display lesson difficulty level.
        if (!StringUtils.isNullOrEmpty(finishedGameData.getLessonDifficultyLevel())) {
            TextView txtLessonDifficultyLevel = (TextView) findViewById(R.id.txt_lesson_difficulty_level);
            txtLessonDifficultyLevel.setText(finishedGameData.getLessonDifficultyLevel());
        }

        int overallScore = (int) finishedGameData.getOverallNativeScorePercentage();

        // update overall score
        updateOverallScore(overallScore);

        final Handler handler = new Handler();
        // Posting defers the capture until after onCreate returns, so the layout has a chance to
        // be laid out first.
        handler.post(new Runnable() {
            @Override
            public void run() {
                shareReportImage();
            }
        });
    }

    private String getModuleTitle(String moduleId) {
        ContentHolder contentHolder = GlobalContext.get(GlobalContext.CONTENT_HOLDER);
        if (contentHolder != null) {
            Module module = contentHolder.getModuleFromId(moduleId);
            if (module != null) {
                Theme theme = contentHolder.getThemeFromId(module.getThemeId());
                if (theme != null) {
                    String locale = LocaleHelper.getSelectedDisplayLanguageCode(this);
                    return theme.getNamesI18n(locale) + " Report";
                }
            }
        }

        return "Report";
    }

    private void bindViews() {
        // init layout element
        invertProgressLayout = (LinearLayout) findViewById(R.id.ll_invert_progress);
        posMakerLayout = (LinearLayout) findViewById(R.id.ll_pos_maker);
        contentView = (LinearLayout) findViewById(R.id.ll_content_view);
        scoreInPercentText = (TextView) findViewById(R.id.txt_score_in_percent);
        userLevelText = (TextView) findViewById(R.id.txt_user_level);
        overallScoreText = (TextView) findViewById(R.id.txt_overall_score_in_percent);
        pScoreText = (TextView) findViewById(R.id.txt_p_score);

        // user leval text
        beginnerLevelText = (TextView) findViewById(R.id.txt_beginner_level);
        intermediateLevelText = (TextView) findViewById(R.id.txt_intermediate_level);
        advanceLevelText = (TextView) findViewById(R.id.txt_advance_level);
        expertLevelText = (TextView) findViewById(R.id.txt_expert_level);

        lessonTitleText = (TextView) findViewById(R.id.txt_lesson_title_report);
    }

    private int calculateBarWidth() {
        int reportMarginLeftAndRight = getResources().getDimensionPixelSize(R.dimen.report_margin_left_and_right);
        int reportBarMargin = getResources().getDimensionPixelSize(R.dimen.report_bar_margin);
        int reportBarMargin_ = getResources().getDimensionPixelSize(R.dimen.report_bar_margin_);
        int totalMargin = reportMarginLeftAndRight + reportBarMargin + reportBarMargin_;
        return (screenWidth - totalMargin * 2);
    }

    private void updateOverallScore(int score) {
        if (score <= 100 && score >= 0) {
            // size the remaining part of the bar
            LinearLayout.LayoutParams invertedProgress = (LinearLayout.LayoutParams) invertProgressLayout.getLayoutParams();
            invertedProgress.width = 0;
            invertedProgress.weight = 100 - score;

            LinearLayout.LayoutParams posLayout = (LinearLayout.LayoutParams) posMakerLayout.getLayoutParams();
            // Same split as the report screen: remainder weight 100 - score, and the marker gets
            // score percent of barMaxWidth in pixels.
            posLayout.width = (int) (1.0 * barMaxWidth / 100.0 * score);

            // apply the progress bar sizes
            invertProgressLayout.setLayoutParams(invertedProgress);
            posMakerLayout.setLayoutParams(posLayout);

            overallScoreText.setText(TextUtils.concat(score + "%"));

            if (score < 50) {
                highlightLevel(beginnerLevelText);
            } else if (score < 70) {
                highlightLevel(intermediateLevelText);
            } else if (score < 91) {
                // 91 here, but 90 for the lesson level above. A score of 90 reads expert in the
                // text and advanced on the bar.
                highlightLevel(advanceLevelText);
            } else {
                highlightLevel(expertLevelText);
            }

            contentView.invalidate();
        } else {
            overallScoreText.setText("N/A");

            //full width
            LinearLayout.LayoutParams invertedProgress = (LinearLayout.LayoutParams) invertProgressLayout.getLayoutParams();
            invertedProgress.weight = 100;
            invertProgressLayout.setLayoutParams(invertedProgress);

            contentView.invalidate();
        }
    }

    private void highlightLevel(TextView textView) {
        textView.setTypeface(FontUtils.INSTANCE.getFiraSansMediumTypeFace(this), Typeface.BOLD);
        float textSize = getResources().getDimension(R.dimen.text_size_39);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setTextColor(getResources().getColor(R.color.report_level_alert));

        // Increase top margin
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        layoutParams.topMargin += getResources().getDimensionPixelSize(R.dimen.report_margin_highligh_level);
        textView.setLayoutParams(layoutParams);
    }
}
