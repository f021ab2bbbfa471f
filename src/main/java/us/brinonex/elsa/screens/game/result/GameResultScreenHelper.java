package us.brinonex.elsa.screens.game.result;

import java.util.HashMap;
import java.util.Map;

import us.brinonex.elsa.analytics.AnalyticsEvent;
import us.brinonex.elsa.analytics.AnalyticsTracker;
import us.brinonex.elsa.content.holder.ContentHolder;
import us.brinonex.elsa.content.holder.LocalLesson;
import us.brinonex.elsa.global.GlobalContext;

// This class is for common logic for lesson report screen.
public class GameResultScreenHelper {

    /**
     * Logs a move from the given lesson to the next playable lesson in its module. Nothing is sent
     * if the content holder, either lesson or the tracker is missing.
     */
    public void trackAnalyticEvent(
            AnalyticsEvent event, String fromLessonModuleId,
            String fromLessonId, String screenId) {
        ContentHolder contentHolder = GlobalContext.get(GlobalContext.CONTENT_HOLDER);
        if (contentHolder == null) {
            return;
        }
        LocalLesson currentLesson = contentHolder.getLessonFromId(fromLessonModuleId, fromLessonId);
        if (currentLesson == null) {
            return;
        }
        // The next lesson is looked up by the current lesson's own module id, not by the id passed
        // in.
        LocalLesson nextLesson = contentHolder.returnNextPlayableLesson(currentLesson.getModuleId());
        if (nextLesson == null) {
            return;
        }

        AnalyticsTracker tracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
        if (tracker == null) {
            return;
        }
        // Raw map, so the values (titles, ids, screen id) go to the tracker as-is under these
        // fixed keys.
        Map map = new HashMap<>();
        map.put("Lesson From", currentLesson.getTitle());
        map.put("Lesson Id From", currentLesson.getLessonId());
        map.put("Module From", currentLesson.getModuleId());
        map.put("Lesson To", nextLesson.getTitle());
        map.put("Lesson Id To", nextLesson.getLessonId());
        map.put("Module To", nextLesson.getModuleId());
        map.put("From", screenId);
        tracker.recordEventWithParams(event, map);
    }
}
