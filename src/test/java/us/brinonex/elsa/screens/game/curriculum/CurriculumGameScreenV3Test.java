package us.brinonex.elsa.screens.game.curriculum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import us.brinonex.elsa.R;
import us.brinonex.elsa.api.content.server.model.Exercise;
import us.brinonex.elsa.api.content.server.model.LessonData;
import us.brinonex.elsa.api.content.server.model.SpeakingContent;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.gson.GsonFactory;
import us.brinonex.elsa.prefs.Preference;

/**
 * The sound game opened the way the lesson starter opens it: lesson JSON bound, lesson ids in the
 * Intent.
 */
@RunWith(RobolectricTestRunner.class)
public class CurriculumGameScreenV3Test {

    @Before
    public void setUp() {
        GlobalContext.bind(GlobalContext.APP_CONTEXT, ApplicationProvider.getApplicationContext());
        GlobalContext.bind(GlobalContext.PREFS, new Preference(ApplicationProvider.getApplicationContext()));
        SpeakingContent content = new SpeakingContent("Nice to meet you", new ArrayList<>(), new ArrayList<>());
        Exercise exercise = new Exercise(1, "pronunciation", "normal_question", "m1", "l1", content, null, null);
        LessonData lesson = new LessonData("1", "1", "Greetings", "beginner", Collections.singletonList(exercise));
        GlobalContext.bind(GlobalContext.LESSON_DATA_HOLDER, GsonFactory.get().toJson(lesson));
    }

    @After
    public void tearDown() {
        GlobalContext.onExit();
    }

    @Test
    public void lessonOpensOnItsFirstSentence() {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), CurriculumGameScreenV3.class);
        intent.putExtra("module.id.key", "m1");
        intent.putExtra("lesson.id.key", "l1");
        intent.putExtra("resource.path", "m1/l1");
        CurriculumGameScreenV3 screen = Robolectric.buildActivity(CurriculumGameScreenV3.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        TextView exercise = screen.findViewById(R.id.exercise);
        assertEquals("Nice to meet you", exercise.getText().toString());
        assertFalse(screen.isFinishing());
    }
}
