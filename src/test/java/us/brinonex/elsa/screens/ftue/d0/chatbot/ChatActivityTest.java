package us.brinonex.elsa.screens.ftue.d0.chatbot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import stubs.servers.ContentServer;
import stubs.servers.SpeechServer;
import us.brinonex.elsa.BuildConfig;
import us.brinonex.elsa.R;
import us.brinonex.elsa.api.content.server.client.ContentServerClientConfig;
import us.brinonex.elsa.content.holder.ContentHolder;
import us.brinonex.elsa.content.holder.LocalLesson;
import us.brinonex.elsa.content.holder.ServedContent;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.sound.RealTimeMicrophone;

/**
 * The first day's chat opens with Elsa's greeting, her welcome, the learner's answer and her
 * reply, one after the other, on the day's first lesson; the learner's recorded word is scored and
 * Elsa answers the score.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    private final ContentServer server = new ContentServer();
    private final SpeechServer speechServer = new SpeechServer();

    @Before
    public void setUp() throws Exception {
        GlobalContext.bind(GlobalContext.APP_CONTEXT, RuntimeEnvironment.getApplication());
        Preference prefs = new Preference(RuntimeEnvironment.getApplication());
        GlobalContext.bind(GlobalContext.PREFS, prefs);
        server.start(BuildConfig.CONTENT_SERVER_URL);
        speechServer.start(BuildConfig.SPEECH_SERVER_URL);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RealTimeMicrophone.install();
        ServedContent.load(prefs);
        LocalLesson lesson = ((ContentHolder) GlobalContext.get(GlobalContext.CONTENT_HOLDER))
                .getLessonFromId("m_sounds_th", "l_sounds_th_1");
        GlobalContext.bind(GlobalContext.LESSON_DATA_HOLDER, ContentServerClientConfig.getContentServerInterface()
                .downloadLesson(lesson.getDownloadJsonLink()).execute().body().string());
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        speechServer.stop();
        GlobalContext.onExit();
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            String text = ((TextView) view).getText().toString();
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    @Test
    public void chatOpensWithElsasGreeting() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("module.id.key", "m_sounds_th");
        intent.putExtra("lesson.id.key", "l_sounds_th_1");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> texts = new ArrayList<>();
        collectTexts(chat.findViewById(R.id.chats_container), texts);
        assertEquals("Hi! My name is Elsa, and I'm your English pronunciation coach.", texts.get(0));
        assertEquals("I'm ready to speak English like a pro!", texts.get(2));
        assertEquals("That's the spirit. Let's start with common words that 90% of my students pronounce incorrectly.",
                texts.get(3));
    }

    @Test
    public void recordedWordIsScoredAndAnswered() throws Exception {
        // Elsa's clips are short placeholders: each plays for 300 ms.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("module.id.key", "m_sounds_th");
        intent.putExtra("lesson.id.key", "l_sounds_th_1");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        View record = null;
        for (int i = 0; i < 200 && (record == null || !record.isEnabled()); i++) {
            RealTimeMicrophone.waitFor(20);
            record = chat.findViewById(R.id.record_button);
        }
        assertEquals("Think about it.", ((TextView) chat.findViewById(R.id.tv_exercise)).getText().toString());

        say(chat, record);

        assertEquals("Excellent!", ((TextView) chat.findViewById(R.id.chat_title)).getText().toString());
        assertEquals("You sound 100%", ((TextView) chat.findViewById(R.id.chat_message_part1)).getText().toString());
        List<String> texts = new ArrayList<>();
        collectTexts(chat.findViewById(R.id.chats_container), texts);
        assertTrue(texts.contains(
                "Wow! Are you sure you're new to English pronunciation? Okay, let's try a tougher word."));

        // Only the first scored attempt moves the chat on.
        ViewGroup chats = chat.findViewById(R.id.chats_container);
        int shown = chats.getChildCount();
        say(chat, record);
        assertEquals(shown, chats.getChildCount());
    }

    private static void say(ChatActivity chat, View record) throws InterruptedException {
        record.performClick();
        assertTrue(chat.isRecording());
        RealTimeMicrophone.waitFor(2500);
        record.performClick();
        for (int i = 0; i < 500 && chat.isRecording(); i++) {
            RealTimeMicrophone.waitFor(20);
        }
        RealTimeMicrophone.waitFor(1500);
    }
}
