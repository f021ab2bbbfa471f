package us.brinonex.elsa.firebase.model;

import com.google.gson.annotations.SerializedName;

/**
 * Turns practice loop screens on or off. Screens 1 to 3 share one flag.
 */
public class PracticeLoopModel {
    @SerializedName("screen1_2_3")
    private final boolean screen123;

    @SerializedName("screen4")
    private final boolean screen4;

    @SerializedName("screen5")
    private final boolean screen5;

    /**
     * The index parameter is ignored and not stored.
     */
    public PracticeLoopModel(boolean screen123, int index, boolean screen4, boolean screen5) {
        this.screen123 = screen123;
        this.screen4 = screen4;
        this.screen5 = screen5;
    }

    public boolean isScreen123() {
        return screen123;
    }

    public boolean isScreen4() {
        return screen4;
    }

    public boolean isScreen5() {
        return screen5;
    }
}
