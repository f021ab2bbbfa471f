package us.brinonex.elsa.screens.handpointer;

import android.graphics.Point;

/**
 * Pairs a guideline type with the screen points where the pointer is shown.
 */
public class GuidelinePoint {
    /**
     * Time in milliseconds, as the name reads; it is not used inside this class.
     */
    public static final int GUIDELINE_PENDING_TIME = 1600;

    private Point[] displayPoints;

    private GuidelineType guidelineType;

    public GuidelinePoint(GuidelineType guidelineType, Point... displayPoints) {
        this.guidelineType = guidelineType;
        // The varargs array is stored as passed, so a caller's array stays shared with this
        // object.
        this.displayPoints = displayPoints;
    }

    public Point[] getDisplayPoint() {
        return displayPoints;
    }

    public GuidelineType getGuidelineType() {
        return guidelineType;
    }

    public void setDisplayPoint(Point[] displayPoints) {
        this.displayPoints = displayPoints;
    }

    public void setGuidelineType(GuidelineType guidelineType) {
        this.guidelineType = guidelineType;
    }
}
