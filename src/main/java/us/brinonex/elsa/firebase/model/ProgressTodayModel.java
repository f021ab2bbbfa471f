package us.brinonex.elsa.firebase.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model holding one ProgressTodayContent per language plus the practice-loop display flag.
 */
public class ProgressTodayModel {

    @SerializedName("contents")
    private final List<ProgressTodayContent> contents;

    /**
     * A primitive boolean, so a missing key leaves it false.
     */
    @SerializedName("show_on_practice_loop")
    private final boolean showOnPracticeLoop;

    public ProgressTodayModel(boolean showOnPracticeLoop, List<ProgressTodayContent> contents) {
        this.showOnPracticeLoop = showOnPracticeLoop;
        this.contents = contents;
    }

    public List<ProgressTodayContent> getContents() {
        return contents;
    }

    public boolean isShowOnPracticeLoop() {
        return showOnPracticeLoop;
    }
}
