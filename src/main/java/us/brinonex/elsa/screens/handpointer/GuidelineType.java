package us.brinonex.elsa.screens.handpointer;

import android.util.TypedValue;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import us.brinonex.elsa.R;
import us.brinonex.elsa.global.GlobalContext;

/**
 * Each value fixes the oval drawable, the hand icon, its orientation and a translate animation.
 */
public enum GuidelineType {

    /**
     * Lesson Point: vertical hand pointer animation.
     */
    LESSON_POINT(R.drawable.blue_oval_general,
            R.drawable.hand_pointer_up,
            LinearLayout.VERTICAL,
            new TranslateAnimation
                    (Animation.ABSOLUTE, 0.0f,
                            Animation.ABSOLUTE, 0.0f,
                            Animation.RELATIVE_TO_SELF, getFloatDimen(R.dimen.hand_ant_level_start_point),
                            Animation.RELATIVE_TO_SELF, getFloatDimen(R.dimen.hand_ant_level_stop_point))),
    //End of Lesson Point

    /**
     * Mic Point: horizontal hand pointer animation.
     */
    MIC_POINT(R.drawable.blue_oval_mic,
            R.drawable.hand_pointer_left,
            LinearLayout.HORIZONTAL,
            new TranslateAnimation
                    (Animation.RELATIVE_TO_SELF, getFloatDimen(R.dimen.hand_ant_record_button_start_point),
                            Animation.RELATIVE_TO_SELF, getFloatDimen(R.dimen.hand_ant_record_button_stop_point),
                            Animation.ABSOLUTE, 0.0f,
                            Animation.ABSOLUTE, 0.0f)),
    //End of Mic Point

    /**
     * Mic Point with description text: horizontal hand pointer animation.
     */
    MIC_POINT_DES_TEXT(R.drawable.blue_oval_mic,
            R.drawable.hand_pointer_left,
            LinearLayout.HORIZONTAL,
            new TranslateAnimation
                    (Animation.RELATIVE_TO_SELF, getFloatDimen(R.dimen.hand_ant_record_button_start_point),
                            Animation.RELATIVE_TO_SELF, getFloatDimen(R.dimen.hand_ant_record_button_stop_point),
                            Animation.ABSOLUTE, 0.0f,
                            Animation.ABSOLUTE, 0.0f)),
    //End of Mic Point with description text

    /**
     * Ear Point: horizontal hand pointer animation.
     */
    EAR_POINT(R.drawable.blue_oval_general,
            R.drawable.hand_pointer_left,
            LinearLayout.HORIZONTAL,
            new TranslateAnimation
                    (Animation.RELATIVE_TO_SELF, getFloatDimen(R.dimen.hand_ant_ear_button_start_point),
                            Animation.RELATIVE_TO_SELF, getFloatDimen(R.dimen.hand_ant_ear_button_stop_point),
                            Animation.ABSOLUTE, 0.0f,
                            Animation.ABSOLUTE, 0.0f)),
    //End of Ear Point

    /**
     * Next Lesson Point: vertical hand pointer animation.
     */
    NEXT_LESSON_POINT(R.drawable.blue_oval_general,
            R.drawable.hand_pointer_down,
            LinearLayout.VERTICAL,
            new TranslateAnimation
                    (Animation.ABSOLUTE, 0.0f,
                            Animation.ABSOLUTE, 0.0f,
                            Animation.RELATIVE_TO_SELF, getFloatDimen(R.dimen.hand_ant_skip_button_start_point),
                            Animation.RELATIVE_TO_SELF, getFloatDimen(R.dimen.hand_ant_skip_button_stop_point))),
    //End of Next Lesson Point

    /**
     * Speaker Point: vertical hand pointer animation.
     */
    PLAY_ELSA_SPEAKER(R.drawable.blue_oval_general,
            R.drawable.hand_pointer_up,
            LinearLayout.VERTICAL,
            new TranslateAnimation
                    (Animation.ABSOLUTE, 0.0f,
                            Animation.ABSOLUTE, 0.0f,
                            Animation.RELATIVE_TO_SELF, getFloatDimen(R.dimen.hand_ant_play_sentence_start_point),
                            Animation.RELATIVE_TO_SELF, getFloatDimen(R.dimen.hand_ant_play_sentence_stop_point)));
    //End of Speaker Point

    private final int ovalId;

    /**
     * Drawable id of the hand icon; the direction in its name matches the orientation below.
     */
    private final int handId;

    private final int guideOrientation;

    /**
     * One animation instance per constant is built once, when the enum loads, and is shared by
     * every caller.
     */
    private final TranslateAnimation mAnimation;


    /**
     * Reads a float stored as a dimen resource. This runs during enum initialisation, so
     * GlobalContext must already hold a context before any constant is touched.
     */
    private static float getFloatDimen(int id) {
        TypedValue typedValue = new TypedValue();
        // The true argument resolves references, so a dimen that points to another resource still
        // yields its final float.
        GlobalContext.getContext().getResources().getValue(id, typedValue, true);
        return typedValue.getFloat();
    }

    GuidelineType(int ovalId, int handId, int guideOrientation, TranslateAnimation mAnimation) {
        this.ovalId = ovalId;
        this.handId = handId;
        this.guideOrientation = guideOrientation;
        this.mAnimation = mAnimation;
    }

    public int getBlueOvalId() {
        return this.ovalId;
    }

    public int getHandIconId() {
        return this.handId;
    }

    public int getGuideOrientation() {
        return guideOrientation;
    }

    public TranslateAnimation getGuidelineAnimation() {
        return mAnimation;
    }
}
