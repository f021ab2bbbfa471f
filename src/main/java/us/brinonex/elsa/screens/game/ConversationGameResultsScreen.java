package us.brinonex.elsa.screens.game;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.parse.ParseUser;

import java.io.File;

import us.brinonex.elsa.R;
import us.brinonex.elsa.audio.AudioPlayer;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.model.ConversationResultItem;
import us.brinonex.elsa.model.ConversationResults;
import us.brinonex.elsa.model.ConversationSession;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.login.SignInSignUpScreenActivity;
import us.brinonex.elsa.speech.api.model.receiver.Phoneme;
import us.brinonex.elsa.speech.api.model.receiver.PhonemeScoreType;

/* 會話遊戲結果屏 */
public class ConversationGameResultsScreen extends ScreenBase {
    private AudioPlayer audioPlayer;

    @Override
    protected String getScreenName() {
        return "Elsa Conversation Results Screen";
    } /* 獲取遊戲屏名稱 */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConversationSession conversationSession = GlobalContext.get(GlobalContext.GAME_RESULT); /* 獲取模型數據 */
        // With no session stored, the missing-session screen is shown and no layout or player is
        // created.
        if (conversationSession == null) {
            finishWithError();
            return;
        }
        setContentView(R.layout.activity_convo_results_screen);
        final ConversationResults conversationResults = (conversationSession instanceof ConversationResults) ? (ConversationResults) conversationSession : null; /* 獲取模型數據 */
        audioPlayer = new AudioPlayer(this);
        LinearLayout conversationContainer = (LinearLayout) findViewById(R.id.conversation_container);
        LayoutInflater layoutInflater = getLayoutInflater();
        for (final ConversationResultItem item : conversationResults.getItems()) {
            // The row is inflated against the container's parent without attaching it, so its
            // layout parameters resolve; it is added to the container at the end of the loop.
            View conversationRow = layoutInflater.inflate(R.layout.conversation_result_entry_row, (ViewGroup) conversationContainer.getParent(), false); /* 獲取數據對應的視圖 */
            LinearLayout questionLayout = (LinearLayout) conversationRow.findViewById(R.id.question_layout);
            questionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any clip already playing is stopped first so that only one recording is
                    // heard at a time.
                    if (audioPlayer.isPlaying()) {
                        audioPlayer.stop();
                    }

                    audioPlayer.play(item.getQuestionAudio());
                }
            });

            LinearLayout answerLayout = (LinearLayout) conversationRow.findViewById(R.id.answer_layout);
            answerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (audioPlayer.isPlaying()) {
                        audioPlayer.stop();
                    }

                    audioPlayer.play(new File(item.getAnswerAudioPath()), null);
                }
            });
            TextView question = (TextView) conversationRow.findViewById(R.id.question);
            question.setText(item.getQuestionText()); /* 設置當前的問題文本 */
            TextView answer = (TextView) conversationRow.findViewById(R.id.answer);
            answer.setText(item.getAnswerText(), TextView.BufferType.SPANNABLE); /* 設置當前的答案文本 */

            // The text was set with BufferType.SPANNABLE, which is what allows this cast and lets
            // colour spans be added after setText.
            Spannable spans = (Spannable) answer.getText();
            for (Phoneme phoneme : item.getPhonemes()) {
                if (phoneme.getScoreType() != null && phoneme.getScoreType() != PhonemeScoreType.NO_SCORE) {
                    // The phoneme end index is inclusive while setSpan's end is exclusive, so one
                    // is added; for a phoneme at characters 3 to 5, the span covers 3 up to 6.
                    // Phonemes marked NO_SCORE keep the default text colour.
                    spans.setSpan(new ForegroundColorSpan(getResources().getColor(phoneme.getScoreType().getColor())), phoneme.getStartIndex(), phoneme.getEndIndex() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            LinearLayout questionAnswerLayout = (LinearLayout) conversationRow.findViewById(R.id.question_answer_layout);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Each row's question and answer block gets a 70 pixel top margin, which sets the
            // spacing between rows.
            lp.setMargins(0, 70, 0, 0);
            questionAnswerLayout.setLayoutParams(lp);
            conversationContainer.addView(conversationRow);
        }

        TextView nextButton = (TextView) findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // A type of 1 sends a user with no current account to sign-in; otherwise, or when
                // a user exists, the flow goes to the game results screen.
                if (conversationResults.getType() == 1) {
                    ParseUser currentUser = ParseUser.getCurrentUser();
                    Class nextScreen = (currentUser == null) ? SignInSignUpScreenActivity.class : GameResultsScreenActivity.class; /* 獲取下一個屏幕 */
                    intent = new Intent(ConversationGameResultsScreen.this, nextScreen);
                    // CLEAR_TOP removes any activities above an existing instance of the target
                    // screen from the back stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("sign.in.screen.key", false);
                } else {
                    intent = new Intent(ConversationGameResultsScreen.this, GameResultsScreenActivity.class); /* 獲取下一個屏幕 */
                }

                startActivity(intent);
                finish(); /* 結束當前屏幕 */
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback stops when the screen is no longer visible, so audio does not continue in the
        // background.
        audioPlayer.stop();
    }
}
