package us.brinonex.elsa.screens.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.List;
import java.util.Map;

import us.brinonex.elsa.R;
import us.brinonex.elsa.speech.api.model.receiver.Phoneme;
import us.brinonex.elsa.speech.api.model.receiver.PhonemeScoreType;
import us.brinonex.elsa.config.AppDirectoryPath;
import us.brinonex.elsa.config.DeviceConfig;
import us.brinonex.elsa.fonts.FiraSansMediumTextView;
import us.brinonex.elsa.fonts.SFPRODISPLAYTextBoldTextView;
import us.brinonex.elsa.score.ScoreType;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.dialogs.adapter.PhonemeFeedbackAdapter;
import us.brinonex.elsa.screens.game.curriculum.model.PhonemeFeedbackModel;
import us.brinonex.elsa.screens.game.curriculum.model.WordFeedbackModel;
import us.brinonex.elsa.screens.game.helper.PhonemesHandler;
import us.brinonex.elsa.screens.widget.DividerItemDecorator;
import us.brinonex.elsa.sound.SoundPlayer;
import us.brinonex.elsa.utils.ListUtils;
import us.brinonex.elsa.utils.LocaleHelper;
import us.brinonex.elsa.utils.ViewUtils;

/**
 * Word feedback dialog.
 */
public class WordFeedbackDialog implements View.OnClickListener, PhonemeFeedbackAdapter.PlaySoundListener {
    private final boolean isV3Design;
    private final Map<String, String> phonemeLabels;
    private Dialog dialog;
    private final ScreenBase screen;
    private final WordFeedbackModel feedbackModel;
    private final SoundPlayer soundPlayer;
    private TextView wordText;
    private ProgressBar progressBar;



    public WordFeedbackDialog(ScreenBase screen, WordFeedbackModel feedbackModel, SoundPlayer soundPlayer,
                              Map<String, String> phonemeLabels, boolean isV3Design) {
        this.screen = screen;
        this.feedbackModel = feedbackModel;
        this.soundPlayer = soundPlayer;
        this.phonemeLabels = phonemeLabels;
        this.isV3Design = isV3Design;
    }

    /**
     * Any score type other than CORRECT or ALMOST_CORRECT, including null, falls through to red.
     */
    private int getProgressDrawableRes(ScoreType scoreType) {
        return scoreType == ScoreType.CORRECT ? R.drawable.feedback_popup_progress_green :
                scoreType == ScoreType.ALMOST_CORRECT ? R.drawable.feedback_popup_progress_yellow :
                        R.drawable.feedback_popup_progress_red;
    }

    /* Event Listener for Handling the UI Button Click Events */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close) {
            // Any playing sound is stopped before dismissing so audio does not outlive the dialog.
            if (soundPlayer.isPlaying()) {
                soundPlayer.onStop();
            }

            dialog.dismiss();
        } else if (id == R.id.iv_play_user_record) {
            playUserRecord();
        }
    }

    @Override
    public void playCorrect(Integer soundResId) {
        // A null resource id means there is no reference sound, and the call does nothing.
        if (soundResId != null) {
            if (soundPlayer.isPlaying()) {
                soundPlayer.onStop();
            }

            soundPlayer.playSound(soundResId.intValue(), SoundPlayer.SoundType.ELSA_SOUND);
        }
    }

    @Override
    public void playFeedbackAudio(File userAudioFile) {
        // A missing file is ignored, so there is no stop and no playback. Otherwise current audio
        // is stopped so two sounds never overlap.
        if (userAudioFile.exists()) {
            if (soundPlayer.isPlaying()) {
                soundPlayer.onStop();
            }
            soundPlayer.playSound(userAudioFile, null);
        }
    }
    /**
     * Prepare and display the dialog.
     */
    @SuppressLint("StringFormatInvalid")
    public void show() {
        dialog = new Dialog(screen, R.style.Advanced_Feedback_Dialog_No_Border);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView( isV3Design ? R.layout.dialog_phonemes_feedback_v3 : R.layout.dialog_phonemes_feedback);

        ImageView closeButton = (dialog.findViewById(R.id.iv_close));
        closeButton.setOnClickListener(this);
        ImageView playUserRecord = (dialog.findViewById(R.id.iv_play_user_record));
        playUserRecord.setOnClickListener(this);

        TextView wordView = (dialog.findViewById(R.id.tv_word));
        wordText = wordView;
        wordView.setText(this.feedbackModel.getWord());
        // This needs wordText to be assigned first, because colorPhonemes writes to that field and
        // replaces the plain text set just above.
        colorPhonemes();

        TextView percentage = dialog.findViewById(R.id.tv_percent);
        LinearLayout progressContainer = null;

        if(isV3Design) {
            progressBar = dialog.findViewById(R.id.progress);
            progressContainer = dialog.findViewById(R.id.progress_layout);
        }

        // The nativeness score is a 0..1 fraction scaled to a percentage. The (int) casts below
        // truncate it, so 0.876 shows as 87.
        double percentageValue = (this.feedbackModel.getWordFeedbackResult()).getNativenessScoreUser() * 100;
        ScoreType scoreType = ScoreType.fromScoreType(this.feedbackModel.getWordFeedbackResult().getScoreType());

        int scoreBgRes = getScoreBackgroundRes(scoreType);

        // In the v3 design the resource is a background drawable. In the older layout it is a
        // colour, which is why it is used as the text colour there.
        percentage.setText(screen.getString(R.string.word_feedback_dialog_score, String.valueOf((int) percentageValue)));

        if(isV3Design) {
            int progressDrawableRes = getProgressDrawableRes(scoreType);
            progressBar.setProgressDrawable(ContextCompat.getDrawable(screen, progressDrawableRes));
            progressBar.setProgress((int) percentageValue);
            percentage.setBackgroundResource(scoreBgRes);
        } else {
            percentage.setTextColor(ContextCompat.getColor(screen, scoreBgRes));
        }

        RecyclerView recyclerView = dialog.findViewById(R.id.rv_phoneme_feedback);
        LinearLayoutManager layoutManager = new LinearLayoutManager(screen);
        recyclerView.setLayoutManager(layoutManager);

        if(isV3Design) {
            Drawable divider = ContextCompat.getDrawable(screen, R.drawable.feedback_popup_v3_divider);
            DividerItemDecorator decorator = new DividerItemDecorator(divider, true );
            recyclerView.addItemDecoration(decorator);
        }

        List<PhonemeFeedbackModel> feedbackList =
                PhonemesHandler.genFeedbackData(feedbackModel, LocaleHelper.getSelectedDisplayLanguageCode(screen));
        PhonemeFeedbackAdapter adapter = new PhonemeFeedbackAdapter(feedbackList, screen, this,
                phonemeLabels, isV3Design);
        recyclerView.setAdapter(adapter);

        // Both the list's non-emptiness and the result's own flag must hold. Otherwise the
        // transcription block keeps the visibility given in the layout.
        if(!ListUtils.isNullOrEmpty(feedbackModel.getWordFeedbackResult().getAlternativeTranscriptions())
        && feedbackModel.getWordFeedbackResult().hasAlternativeTranscriptions()) {
            LinearLayout transcriptionContainer = dialog.findViewById(R.id.transcription_layout);

            LinearLayout transcriptionItemContainer = dialog.findViewById(R.id.transcriptions_container);


            for(int i=0; i<feedbackModel.getWordFeedbackResult().getAlternativeTranscriptions().size(); i++) {
                String text = feedbackModel.getWordFeedbackResult().getAlternativeTranscriptions().get(i);
                // The v3 design uses a different font class and a larger size, 16sp against 12sp.
                AppCompatTextView transcriptionItem = isV3Design ? new SFPRODISPLAYTextBoldTextView(screen)
                        : new FiraSansMediumTextView(screen);
                transcriptionItem.setTextColor(ContextCompat.getColor(screen, R.color.black));
                transcriptionItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, isV3Design ? 16 : 12);
                transcriptionItem.setGravity(Gravity.CENTER);
                transcriptionItem.setText(text);

                if(isV3Design) {
                    transcriptionItem.setBackgroundResource(R.drawable.transcription_item_bg);
                    transcriptionItem.setPadding((int) ViewUtils.convertDpToPixel(13, screen),
                            (int) ViewUtils.convertDpToPixel(5, screen),
                            (int) ViewUtils.convertDpToPixel(13, screen),
                            (int) ViewUtils.convertDpToPixel(5, screen));

                    if(i < feedbackModel.getWordFeedbackResult().getAlternativeTranscriptions().size()) {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                        // 15dp spacing separates the items, and the last one gets no bottom margin
                        // so there is no trailing gap. The size check above always holds inside
                        // this loop.
                        float marginBottom = i == feedbackModel.getWordFeedbackResult().getAlternativeTranscriptions().size() -1 ? 0 :  15;
                        layoutParams.bottomMargin =
                                (int) ViewUtils.convertDpToPixel(marginBottom, screen);
                        transcriptionItem.setLayoutParams(layoutParams);
                    }

                }

                transcriptionItemContainer.addView(transcriptionItem);
            }

            transcriptionContainer.setVisibility(View.VISIBLE);
        }


        // Outside touches are ignored, so the close button is the only in-dialog way out, and it
        // stops playback.
        dialog.setCanceledOnTouchOutside(false);
        // The dialog is only shown while the host screen is still open. Window layout adjustments
        // below happen only after show(), once a window exists.
        if (!screen.isActivityClosed()) {
            dialog.show();

            if (dialog.getWindow() != null) {
                if(isV3Design) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // At 95% or more a centred label would run past the right edge, so it is
                    // pinned to the end. At 8% or less it would run past the left edge, so it is
                    // pinned to the start. Values in between are positioned once widths are
                    // measured.
                    if(percentageValue >= 95) {
                        layoutParams.gravity = Gravity.END;
                        layoutParams.setMargins(0, (int)ViewUtils.convertDpToPixel(2, screen), (int)ViewUtils.convertDpToPixel(3, screen), 0);
                        percentage.setLayoutParams(layoutParams);
                    } else if (percentageValue <= 8) {
                        layoutParams.gravity = Gravity.START;
                        layoutParams.setMargins((int)ViewUtils.convertDpToPixel(3, screen), (int)ViewUtils.convertDpToPixel(2, screen), 0, 0);
                        percentage.setLayoutParams(layoutParams);
                    } else {
                        final View decorView = dialog.getWindow().getDecorView();
                        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // Runs after the first layout pass, when the decor and label
                                // widths are known. The label is centred on the fill point, e.g.
                                // decor 1000px at 40% gives 400px minus half the label width minus
                                // 2dp. The listener removes itself so later layouts do not shift
                                // it again.
                                double widthOfValue = decorView.getWidth() * percentageValue/100;
                                int marginStart = widthOfValue <= 0 ? 0 : (int) (widthOfValue - percentage.getWidth()/2) - (int) ViewUtils.convertDpToPixel(2, screen);

                                layoutParams.setMargins(marginStart,(int)ViewUtils.convertDpToPixel(2, screen), (int)ViewUtils.convertDpToPixel(3, screen), 0);
                                percentage.setLayoutParams(layoutParams);
                                decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        });

                    }

                } else {
                    // The older design takes a tenth of the screen width as the margin. The width
                    // loses that amount, and the height loses it plus the status bar. For example,
                    // on a 1080x1920 screen with a 63px status bar this gives 972x1749.
                    int margin = (screen.getResources().getDisplayMetrics().widthPixels / 10);
                    int contentWidth = screen.getResources().getDisplayMetrics().widthPixels - margin;
                    int contentHeight = screen.getResources().getDisplayMetrics().heightPixels - DeviceConfig.getStatusBarHeight(screen) - margin;

                    dialog.getWindow().setLayout(contentWidth, contentHeight);
                }
            }
        }
    }

    private int getScoreBackgroundRes(ScoreType scoreType) {
        // Red is the default for any other score type. Each design gets its own resource kind: a
        // drawable for v3 and a colour otherwise.
        int scoreBgRes = isV3Design ? R.drawable.feedback_red_percentage_bg : R.color.red;
        if(scoreType == ScoreType.CORRECT) {
            scoreBgRes = isV3Design ? R.drawable.feedback_green_percentage_bg : R.color.darker_green;
        }
        else if(scoreType == ScoreType.ALMOST_CORRECT) {
            scoreBgRes = isV3Design ? R.drawable.feedback_orange_percentage_bg : R.color.color_speak_almost;
        }
        return scoreBgRes;
    }

    private void colorPhonemes() {
        // With no phonemes, the offset stays 0 and the loop adds no spans, so the word shows
        // uncoloured.
        int startIndex = 0;

        if(!feedbackModel.getPhonemes().isEmpty()) {
            startIndex = feedbackModel.getPhonemes().get(0).getStartIndex();
        }

        Spannable colouredWord = new SpannableString(feedbackModel.getWord());

        for (Phoneme phoneme : feedbackModel.getPhonemes()) {
            // Phonemes with NO_SCORE keep the default text colour. NORMAL is green, WARNING is the
            // almost colour, and any other scored type is red.
            if(phoneme.getScoreType() != PhonemeScoreType.NO_SCORE) {
                int colour = phoneme.getScoreType() == PhonemeScoreType.NORMAL ? screen.getResources().getColor(R.color.darker_green)
                        : phoneme.getScoreType() == PhonemeScoreType.WARNING ? screen.getResources().getColor(R.color.color_speak_almost)
                        : screen.getResources().getColor(R.color.red);
                // Phoneme indices are offset by the first phoneme's start so they become positions
                // inside this word. The end index is inclusive, hence the +1 for the span's
                // exclusive end. For example, phonemes at 10..11 and 12..14 map to spans [0,2) and
                // [2,5).
                colouredWord.setSpan(
                        new ForegroundColorSpan(colour),
                        phoneme.getStartIndex() - startIndex,
                        phoneme.getEndIndex() - startIndex + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }
        }

        wordText.setText(colouredWord);
    }

    /**
     * Play the user original recorded sound.
     */
    private void playUserRecord() {
        File recordFile = new File(AppDirectoryPath.USER_PRACTICE_ORIGINAL_SPEECH_PATH);

        if (recordFile.exists()) {
            if (soundPlayer.isPlaying()) {
                soundPlayer.onStop();
            }

            // Start and end times are converted to milliseconds and truncated, so only the
            // matching word's slice of the full recording is played. For example, 1.2345s becomes
            // 1234.
            int fromIndex = (int) (feedbackModel.getWordFeedbackResult().getStartTime() * 1000.0);
            int toIndex = (int) (feedbackModel.getWordFeedbackResult().getEndTime() * 1000.0);
            soundPlayer.playSound(fromIndex, toIndex, recordFile);
        }
    }
}
