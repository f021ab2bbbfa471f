package us.brinonex.elsa.screens.helper;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import us.brinonex.elsa.R;
import us.brinonex.elsa.firebase.model.PracticeLoopModel;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.prefs.model.LessonData;
import us.brinonex.elsa.prefs.model.LessonSessionDataHolder;
import us.brinonex.elsa.screens.game.helper.PracticeLoopHelper;
import us.brinonex.elsa.screens.game.result.PLDaySummaryScreen;
import us.brinonex.elsa.screens.game.result.PLSessionSummaryScreen;
import us.brinonex.elsa.utils.ListUtils;

/**
 * Keeps one lesson session cached in memory and mirrored in preferences; every change is written
 * back so the session survives a restart.
 */
public class LessonSessionHandler {

    private final Preference prefs;
    private LessonSessionDataHolder sessionHolder;

    private LessonSessionHandler() {
        this.prefs = GlobalContext.get(GlobalContext.PREFS);
    }

    /**
     * Loads the holder lazily from prefs and creates a new one only if prefs has none. The token
     * is the creation time in milliseconds.
     */
    private LessonSessionDataHolder getOrCreateSessionHolder() {
        if (sessionHolder == null) {
            sessionHolder = prefs.getLessonSessionDataHolder();

            if (sessionHolder == null) {
                sessionHolder = new LessonSessionDataHolder(String.valueOf(System.currentTimeMillis()), new ArrayList<>());
                prefs.updateLessionSessionDataHolder(sessionHolder);
            }
        }

        return sessionHolder;
    }

    /**
     * Called from static code, so it goes through the global instance and does nothing if none is
     * registered.
     */
    private static void finishLessonSession() {
        LessonSessionHandler lessonSessionHandler = GlobalContext.get(GlobalContext.LESSON_SESSION_HANDLER);

        if (lessonSessionHandler != null) {
            lessonSessionHandler.markSessionFinished();
        }
    }

    private void markSessionFinished() {
        LessonSessionDataHolder localSessionDataHolder = getOrCreateSessionHolder();
        localSessionDataHolder.setSessionFinished(true);

        prefs.updateLessionSessionDataHolder(localSessionDataHolder);
    }

    private void clearSession() {
        sessionHolder = null;
        prefs.updateLessionSessionDataHolder(null);
    }

    /**
     * A finished session is only cleared at the next onStart, so its lesson data stays available
     * for the summary screens after quitting.
     */
    private void endSessionIfFinished() {
        LessonSessionDataHolder localSessionDataHolder = getOrCreateSessionHolder();

        if (localSessionDataHolder.isSessionFinished()) {
            clearSession();
        }
    }

    /**
     * Each new handler begins by wiping any stored session, both cached and persisted.
     */
    public static LessonSessionHandler init() {
        LessonSessionHandler lessonSessionHandler = new LessonSessionHandler();
        lessonSessionHandler.clearSession();
        return lessonSessionHandler;
    }

    public static void onStart() {
        LessonSessionHandler lessonSessionHandler = GlobalContext.get(GlobalContext.LESSON_SESSION_HANDLER);

        if (lessonSessionHandler != null) {
            lessonSessionHandler.endSessionIfFinished();
        }
    }

    public List<LessonData> getLessonData() {
        return getOrCreateSessionHolder().getLessonData();
    }

    public String getSessionToken() {
        return getOrCreateSessionHolder().getSessionToken();
    }

    /**
     * Appends to the holder's own list and saves it. Duplicates are not checked, so a lesson
     * finished twice is recorded twice.
     */
    public void onLessonFinished(String module, String lesson, String url) {
        LessonSessionDataHolder localSessionDataHolder = getOrCreateSessionHolder();
        localSessionDataHolder.getLessonData().add(new LessonData(module, lesson, url));

        prefs.updateLessionSessionDataHolder(localSessionDataHolder);
    }

    public static void quitAndShowNextScreen(Activity activity) {
        quitAndShowNextScreen(activity, -1, false, false, false);
    }

    public static void quitAndShowNextScreen(Activity activity, boolean isFromCoach) {
        quitAndShowNextScreen(activity, -1, false, false, isFromCoach);
    }

    public static void quitAndShowNextScreen(Activity activity, boolean animate, boolean isFromCoach) {
        quitAndShowNextScreen(activity, -1, animate, false, isFromCoach);
    }

    public static void quitAndShowNextScreen(Activity activity, boolean animate, boolean finishActivityDirectly, boolean isFromCoach) {
        quitAndShowNextScreen(activity, -1, animate, finishActivityDirectly, isFromCoach);
    }

    /**
     * The session is marked finished first, so every exit path ends it. A lessonFinishedCount of
     * -1 means no count was given.
     */
    public static void quitAndShowNextScreen(Activity activity, int lessonFinishedCount, boolean animate, boolean finishActivityDirectly, boolean isFromCoach) {
        finishLessonSession();

        // Coach condition
        if (isFromCoach){
            Preference prefs = GlobalContext.get(GlobalContext.PREFS);
            CoachHelper coachHelper = new CoachHelper(prefs);
            if(!coachHelper.isFullyPlayed()){
                activity.finish();
                return;
            }
        }else if (finishActivityDirectly) {
            activity.finish();
            return;
        }
        PracticeLoopModel model = PracticeLoopHelper.getPracticeLoop();
        LessonSessionHandler lessonSessionHandler = GlobalContext.get(GlobalContext.LESSON_SESSION_HANDLER);
        LessonSessionDataHolder localSessionDataHolder = null;

        if (lessonSessionHandler != null) {
            localSessionDataHolder = lessonSessionHandler.getOrCreateSessionHolder();
        }

        // Summary screens appear only when a practice loop model exists and at least one lesson
        // was recorded. Otherwise the activity just closes.
        if (model != null && localSessionDataHolder != null && !ListUtils.isNullOrEmpty(localSessionDataHolder.getLessonData())) {
            // Coach Condition
            if(isFromCoach){
                Intent nextScreenIntent = new Intent(activity, PLDaySummaryScreen.class);
                nextScreenIntent.putExtra("is.from.coach",true);
                activity.startActivity(nextScreenIntent);
            }else if (model.isScreen4()) {
                Intent nextScreenIntent = new Intent(activity, PLSessionSummaryScreen.class);
                nextScreenIntent.putExtra("lesson.fininshed.count", lessonFinishedCount);
                activity.startActivity(nextScreenIntent);
            } else if (model.isScreen5()) {
                activity.startActivity(new Intent(activity, PLDaySummaryScreen.class));
            }
            activity.finish();
        } else {
            activity.finish();
        }

        // The transition must be overridden after finish() to apply to this exit; the early
        // returns above skip the animation.
        if (animate) {
            activity.overridePendingTransition(R.anim.flip_in_from_right, R.anim.flip_out_to_left);
        }
    }
}
