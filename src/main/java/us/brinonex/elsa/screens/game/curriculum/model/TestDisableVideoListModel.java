package us.brinonex.elsa.screens.game.curriculum.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class TestDisableVideoListModel {

    /**
     * The JSON key must be "video_disabled_list", mapping a phoneme to the video names disabled
     * for it.
     */
    @SerializedName("video_disabled_list")
    @Expose
    private final Map<String, List<String>> map;

    public TestDisableVideoListModel(Map<String, List<String>> map) {
        this.map = map;
    }

    public Map<String, List<String>> getMap() {
        return map;
    }
}
