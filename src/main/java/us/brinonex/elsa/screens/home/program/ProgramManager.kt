/*
 * Saves one JSON record per program, module and lesson in private shared preferences. Each record
 * keeps the best star count unless the caller asks to replace it, and adds up the time spent. A
 * single process-wide instance, built on the application context, does every write. The caller
 * learns the outcome through an optional listener.
 */
package us.brinonex.elsa.screens.home.program

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import org.json.JSONObject

/**
 * Keeps the progress of the lessons played inside a program, one record per program and lesson.
 */
class ProgramManager private constructor(context: Context) {

    interface ProgramFlowListener {
        fun onFailure()

        fun onSuccess()
    }

    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun updateLessonProgress(activity: Activity, programId: String, lessonId: String?, moduleId: String?, stars: Int,
                             day: String?, timeSpent: Int, listener: ProgramFlowListener?, replaceBest: Boolean) {
        // When the activity is finishing, the listener gets a failure and nothing is read or
        // written.
        if (activity.isFinishing) {
            listener?.onFailure()
            return
        }
        // A null module or lesson id becomes the text null inside the key, for example p1/null/l3.
        val key = "$programId/$moduleId/$lessonId"
        val previous = prefs.getString(key, null)?.let { JSONObject(it) }
        // With replaceBest false, a stored 2 and a new 1 keep 2. With replaceBest true, or with no
        // earlier record, the new count is written as given.
        val bestStars = if (!replaceBest && previous != null) maxOf(previous.optInt("stars"), stars) else stars
        // A null day is stored as empty text. Time spent adds to the stored total, so 30 plus 15
        // gives 45, even when replaceBest resets the stars.
        val record = JSONObject()
                .put("stars", bestStars)
                .put("day", day ?: "")
                .put("time_spent", (previous?.optInt("time_spent") ?: 0) + timeSpent)
        // commit writes synchronously and returns whether the write succeeded, and that result
        // picks the listener call.
        if (prefs.edit().putString(key, record.toString()).commit()) {
            listener?.onSuccess()
        } else {
            listener?.onFailure()
        }
    }

    companion object {
        private const val PREFS_NAME = "program_progress"
        private var instance: ProgramManager? = null

        @JvmStatic
        fun getInstance(context: Context): ProgramManager {
            // The application context is kept rather than the caller's activity, so the shared
            // instance outlives any one screen.
            return instance ?: ProgramManager(context.applicationContext).also { instance = it }
        }
    }
}
