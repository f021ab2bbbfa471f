/*
 * Callback with the ids of the finished lesson and its module.
 */
package lib.app.core.ui.game.question;

/**
 * Told when a lesson played without its result screen has finished.
 */
public interface ModuleUpdateListener {
    void onLessonFinished(String lessonId, String moduleId);
}
