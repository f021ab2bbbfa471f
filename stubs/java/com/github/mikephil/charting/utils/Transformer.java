// Stand-in for MPAndroidChart (com.github.mikephil, not served by Maven Central): a small chart
// library with the members the app calls; it draws the data it is given.
package com.github.mikephil.charting.utils;

/** Maps values to pixels inside the view port, linearly on both axes. */
public class Transformer {
    protected final ViewPortHandler mViewPortHandler;
    private float xMin = 0f;
    private float xRange = 1f;
    private float yMin = 0f;
    private float yRange = 1f;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    public void prepareMatrixValuePx(float xChartMin, float deltaX, float deltaY, float yChartMin) {
        xMin = xChartMin;
        xRange = deltaX == 0f ? 1f : deltaX;
        yMin = yChartMin;
        yRange = deltaY == 0f ? 1f : deltaY;
    }

    /**
     * Skips the view port's touch matrix, which the library applies here, so zoom and pan have no
     * effect.
     */
    public void pointValuesToPixel(float[] pts) {
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = mViewPortHandler.contentLeft() + (pts[i] - xMin) / xRange * mViewPortHandler.contentWidth();
            pts[i + 1] = mViewPortHandler.contentBottom() - (pts[i + 1] - yMin) / yRange * mViewPortHandler.contentHeight();
        }
    }
}
