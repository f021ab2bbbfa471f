package us.brinonex.elsa.screens.home.coach

import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment
import us.brinonex.elsa.content.holder.LocalLesson

class CoachScreen : Fragment() {

    private var coachHelper: CoachHelper? = null

    // Swallows every touch so the view underneath does not react
    private val touchConsumer = View.OnTouchListener { _: View?, _: MotionEvent? -> true }

    /**
     * Inner so click listeners can reach the screen's coach helper and activity.
     */
    inner class LessonsAdapter {

        // Starts the given lesson through the coach helper
        fun createLessonClickListener(lesson: LocalLesson): View.OnClickListener = View.OnClickListener {
            // Does nothing when no coach helper is set; the lesson and module ids come from the
            // clicked lesson.
            coachHelper?.startLesson(lesson.lessonId, lesson.moduleId, activity)
        }
    }
}
