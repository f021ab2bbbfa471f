/*
 * A Gson-read flag that holds type names. A lesson type is enabled unless its name is in the list.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import us.brinonex.elsa.game.GameType;

/**
 * Remote config flag "flag_android_lesson_type": the lesson types the lesson list leaves out.
 */
public class LessonTypeFlag {

    @SerializedName("disabled_lesson_types")
    private List<String> disabledLessonTypes;

    public boolean isEnabled(GameType gameType) {
        // A null game type counts as disabled, and a missing list enables every type. Names must
        // match exactly, case included.
        return gameType != null && (disabledLessonTypes == null || !disabledLessonTypes.contains(gameType.getGameType()));
    }
}
