package us.brinonex.elsa.screens.game.ielts;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;


import java.io.File;
import java.util.List;

import us.brinonex.elsa.R;
import us.brinonex.elsa.api.content.server.model.Link;
import us.brinonex.elsa.speech.api.model.receiver.Phoneme;
import us.brinonex.elsa.speech.api.model.receiver.PhonemeScoreType;
import us.brinonex.elsa.content.holder.LessonModule;
import us.brinonex.elsa.game.ConvoFinishedGameData;
import us.brinonex.elsa.game.ConvoGameResultEntry;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.game.result.GameReportScreen;
import us.brinonex.elsa.screens.helper.LessonSessionHandler;
import us.brinonex.elsa.screens.widget.PhonemeHighlightSpan;
import us.brinonex.elsa.sound.SoundPlayer;
import us.brinonex.elsa.utils.ViewUtils;

public class IELTSGameResultScreen extends ScreenBase {
    private SoundPlayer mAudioPlayer;
    private boolean fromCoach = false;
    private boolean fromInitiative = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConvoFinishedGameData result = GlobalContext.get(GlobalContext.FINISHED_GAME_DATA) instanceof ConvoFinishedGameData
                ? (ConvoFinishedGameData) GlobalContext.get(GlobalContext.FINISHED_GAME_DATA) : null;

        // Without a stored conversation result there is nothing to show, so the screen leaves
        // before any layout is set.
        if (result == null) {
            finish();
            return;
        }
        fromCoach = getIntent().getBooleanExtra("is.from.coach", false);
        fromInitiative = getIntent().getBooleanExtra("is.from.d0.initiative", false);
        float prevSkillScore = getIntent().getFloatExtra("prev.skill.score", 0);
        setContentView(R.layout.activity_ielts_results_screen);
        mAudioPlayer = new SoundPlayer(this);

        LinearLayout container = findViewById(R.id.conversation_container);
        LayoutInflater inflater = getLayoutInflater();
        // One row is inflated per conversation entry. The parent is passed only so layout params
        // resolve, with attach set to false; the row is added to the container at the end of the
        // loop.
        for (ConvoGameResultEntry conversationEntry : result.getConvoGameResultEntries()) {
            View view = inflater.inflate(R.layout.ielts_result_entry_row, (ViewGroup) container.getParent(), false);

            LinearLayout questionLayout = view.findViewById(R.id.question_layout);
            questionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All three play areas share one player, so any clip that is still playing is
                    // stopped before a new one starts.
                    if (mAudioPlayer.isPlaying()) {
                        mAudioPlayer.onStop();
                    }
                    File ques = new File(conversationEntry.getQuestionAudioResId());
                    if (ques.exists()) {
                        mAudioPlayer.playSound(ques, null);
                    }
                }
            });
            LinearLayout answerLayout = view.findViewById(R.id.answer_layout);
            answerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAudioPlayer.isPlaying()) {
                        mAudioPlayer.onStop();
                    }
                    File ans = new File(conversationEntry.getAnswerAudioResId());
                    if (ans.exists()) {
                        mAudioPlayer.playSound(ans, null);
                    }
                }
            });
            LinearLayout earLayout = view.findViewById(R.id.ear_layout);
            earLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAudioPlayer.isPlaying()) {
                        mAudioPlayer.onStop();
                    }
                    // Unlike the question and answer clips, the ear clip is played without first
                    // checking that the file exists.
                    File ear = new File(conversationEntry.getUserAnswerAudioResPath());
                    mAudioPlayer.playSound(ear, null);
                }
            });
            TextView question = view.findViewById(R.id.question);
            question.setText(conversationEntry.getQuestion());
            TextView answer = view.findViewById(R.id.answer);
            answer.setText(conversationEntry.getAnswer(), TextView.BufferType.SPANNABLE);

            applyPhonemeColors(conversationEntry.getAnswerPhonemes(), answer);
            // Link highlighting runs after the score colouring. Where both colour the same
            // characters, the later ForegroundColorSpan is the one that shows.
            applyLinkHighlights(conversationEntry.getAllPhonemes(), conversationEntry.getLinks(), answer);
            LinearLayout linearLayout = view.findViewById(R.id.question_answer_layout);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int topMargin = (int) ViewUtils.convertDpToPixel(10f, this);
            layoutParams.setMargins(0, topMargin, 0, 0);
            linearLayout.setLayoutParams(layoutParams);
            container.addView(view);
        }
        TextView nextButton = findViewById(R.id.next_button);
        nextButton.setText(getResources().getText(R.string.continue_s));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IELTSGameResultScreen.this, GameReportScreen.class);
                intent.putExtra("is.from.ielts", true);
                intent.putExtra("prev.skill.score", prevSkillScore);
                intent.putExtra("is.from.coach", fromCoach);
                intent.putExtra("is.from.d0.initiative", fromInitiative);
                // The onboarding extras are passed on only for the onboarding module. Missing
                // values default to -1.
                if (result.getModuleId().equals(LessonModule.ONBOARDING.getModule())) {
                    intent.putExtra("user.native.language", getIntent().getStringExtra("user.native.language"));
                    intent.putExtra("on.boarding.game.native.speaker.percentage", getIntent().getFloatExtra("on.boarding.game.native.speaker.percentage", -1));
                    intent.putExtra("is.onboarding.game.order.id", getIntent().getIntExtra("is.onboarding.game.order.id", -1));
                }
                startActivity(intent);
                // Finishing here keeps this results screen off the back stack once the score
                // screen opens.
                finish();
            }
        });
    }

    // Colours, bolds and underlines the answer text for every phoneme that has a matching link.
    private void applyLinkHighlights(List<Phoneme> phonemes, List<Link> links, TextView answer) {
        // The cast works only because the answer text was set with BufferType.SPANNABLE in
        // onCreate. Setting it as plain text would make this throw ClassCastException.
        Spannable spannable = (Spannable) answer.getText();
        for (Phoneme phoneme : phonemes) {
            phonemes.indexOf(phoneme);
            Link link = LinkMatcher.findLink(phoneme, links);
            if (link != null) {
                int scoreColor = phoneme.getScoreType() != null ? phoneme.getScoreType().getColor() : PhonemeScoreType.ERROR.getColor();
                // Unscored phonemes that sit inside a link still need a visible colour, so they
                // borrow the error colour. applyPhonemeColors skips them entirely.
                if (phoneme.getScoreType() == PhonemeScoreType.NO_SCORE) {
                    scoreColor = PhonemeScoreType.ERROR.getColor();
                }

                // Link and phoneme end indices are inclusive, so every span adds one to get
                // Spannable's exclusive end. An index of 3 to 5 covers characters 3, 4 and 5 as
                // the range 3 to 6.
                spannable.setSpan(
                        new ForegroundColorSpan(ContextCompat.getColor(this, scoreColor)),
                        link.getStartIndex(),
                        link.getEndIndex() + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The highlight span covers the whole text, with the link range passed to the span
                // itself as an end-exclusive pair. Each matched link adds one more such span, so
                // several links stack several whole-text spans.
                spannable.setSpan(new PhonemeHighlightSpan(answer, link.getStartIndex(), link.getEndIndex() + 1, ContextCompat.getColor(this, R.color.white), 0),
                        0,
                        spannable.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );

                spannable.setSpan(
                        new StyleSpan(android.graphics.Typeface.BOLD),
                        link.getStartIndex(),
                        link.getEndIndex() + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );

                // The underline marks only the phoneme's own characters, while the colour and bold
                // cover the whole link range.
                spannable.setSpan(
                        new UnderlineSpan(),
                        phoneme.getStartIndex(),
                        phoneme.getEndIndex() + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }

        }
    }

    /**
     * This colours each scored phoneme's characters in the answer text. Phonemes with a null or
     * NO_SCORE type are left in the default text colour.
     */
    private void applyPhonemeColors(List<Phoneme> phonemes, TextView textView) {
        Spannable spannable = (Spannable) textView.getText();
        for (Phoneme phoneme : phonemes) {
            if (phoneme.getScoreType() != null && phoneme.getScoreType() != PhonemeScoreType.NO_SCORE) {

                spannable.setSpan(
                        new ForegroundColorSpan(ContextCompat.getColor(this, phoneme.getScoreType().getColor())),
                        phoneme.getStartIndex(),
                        phoneme.getEndIndex() + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    @Override
    public String getScreenName() {
        return "Vocalo Conversation Results Screen";
    }

    @Override
    public void onBackPressed() {
        LessonSessionHandler.quitAndShowNextScreen(this, fromCoach);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The player is created only after the result check, so it is null if onCreate returned
        // early.
        if (mAudioPlayer != null) {
            mAudioPlayer.onStop();
        }
    }
}
