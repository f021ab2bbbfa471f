package us.brinonex.elsa.screens.widget.LineChart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.HashMap;
import java.util.List;

/**
 * Draws line-chart circles from per-data-set cached bitmaps. The last point in the visible range
 * is tinted white, and points with y == -1 are drawn transparent.
 */
public class LineChartRendererCustom extends LineChartRenderer
{
    private float[] pointBuffer = new float[2];
    /**
     * There is one cache per data set. Entries are never removed here.
     */
    private HashMap<IDataSet, CircleBitmapCache> circleBitmapCaches = new HashMap<>();

    public LineChartRendererCustom(LineDataProvider chart, ChartAnimator animator,
                                 ViewPortHandler viewPortHandler)
    {
        super(chart, animator, viewPortHandler);
    }

    @Override
    protected void drawCircles(Canvas c)
    {

        mRenderPaint.setStyle(Paint.Style.FILL);

        final float phaseY = mAnimator.getPhaseY();

        pointBuffer[0] = 0;
        pointBuffer[1] = 0;

        List<ILineDataSet> dataSets = mChart.getLineData().getDataSets();

        Bitmap bm;

        for (int i = 0; i < dataSets.size(); i++) {

            ILineDataSet circleDataSet = dataSets.get(i);

            if (!circleDataSet.isVisible() || !circleDataSet.isDrawCirclesEnabled() ||
                circleDataSet.getEntryCount() == 0)
                continue;

            mCirclePaintInner.setColor(circleDataSet.getCircleHoleColor());

            Transformer trans = mChart.getTransformer(circleDataSet.getAxisDependency());

            mXBounds.set(mChart, circleDataSet);

            final float circleRadius = circleDataSet.getCircleRadius();
            final float circleHoleRadius = circleDataSet.getCircleHoleRadius();
            // A hole is drawn only when enabled and its radius is strictly between 0 and the
            // circle radius.
            boolean drawCircleHole = circleDataSet.isDrawCircleHoleEnabled() &&
                    circleHoleRadius < circleRadius &&
                    circleHoleRadius > 0.f;
            boolean drawTransparentCircleHole = drawCircleHole &&
                    circleDataSet.getCircleHoleColor() == ColorTemplate.COLOR_NONE;

            CircleBitmapCache cache;

            if (circleBitmapCaches.containsKey(circleDataSet)) {
                cache = circleBitmapCaches.get(circleDataSet);
            } else {
                cache = new CircleBitmapCache();
                circleBitmapCaches.put(circleDataSet, cache);
            }

            // Set up the cache
            if (cache.prepareBitmaps(circleDataSet))
                cache.drawCircleBitmaps(circleDataSet, drawCircleHole, drawTransparentCircleHole);

            // This is the inclusive last index of the visible range; for example, min 3 and range
            // 5 give indices 3 to 8.
            int boundsRangeCount = mXBounds.range + mXBounds.min;

            for (int j=mXBounds.min; j<=boundsRangeCount; j++) {

                Entry e = circleDataSet.getEntryForIndex(j);

                if (e == null)
                    break;

                pointBuffer[0] = e.getX();
                // The y value is scaled by the animation phase, so points rise in while animating.
                pointBuffer[1] = e.getY() * phaseY;

                trans.pointValuesToPixel(pointBuffer);

                // Entries are in x order, so once one is past the right edge, no later one can be
                // visible.
                if (!mViewPortHandler.isInBoundsRight(pointBuffer[0]))
                    break;

                // Points off the left edge or outside the vertical bounds are skipped, but later
                // points may still be visible.
                if (!mViewPortHandler.isInBoundsLeft(pointBuffer[0]) ||
                        !mViewPortHandler.isInBoundsY(pointBuffer[1]))
                    continue;

                // The index wraps over the circle colors; with 3 colors, j = 7 uses color 1.
                bm = cache.getBitmap(j);

                // The last visible point is tinted white, points with a value of -1 are hidden
                Paint paint = new Paint();
                // This is checked before the -1 test, so the last point is white even if its value
                // is -1.
                if (j == boundsRangeCount) {
                    paint.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
                } else if (e.getY() == -1) {
                    paint.setColorFilter(new PorterDuffColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_IN));
                } else {
                    // A null paint draws the bitmap without a filter.
                    paint = null;
                }

                if (bm != null) {
                    // The offset by the radius centres the bitmap on the point.
                    c.drawBitmap(bm, pointBuffer[0] - circleRadius, pointBuffer[1] - circleRadius, paint);

                }
            }
        }
    }

    private class CircleBitmapCache {

        private Bitmap[] bitmaps;
        private Path holePath = new Path();

        protected Bitmap getBitmap(int index) {
            // If the data set has no circle colors, the array is empty and the modulo throws
            // ArithmeticException.
            return bitmaps[index % bitmaps.length];
        }

        /**
         * This returns true only when the array is reallocated because the color count changed,
         * and only then are the bitmaps redrawn.
         */
        protected boolean prepareBitmaps(ILineDataSet circleDataSet) {

            boolean changed = false;
            int countColors = circleDataSet.getCircleColorCount();

            if (bitmaps == null) {
                bitmaps = new Bitmap[countColors];
                changed = true;
            } else if (bitmaps.length != countColors) {
                bitmaps = new Bitmap[countColors];
                changed = true;
            } else {
                changed = false;
            }

            return changed;
        }

        protected void drawCircleBitmaps(ILineDataSet circleDataSet, boolean drawHole, boolean drawTransparentHole) {

            float radiusVal = circleDataSet.getCircleRadius();
            float holeRadiusVal = circleDataSet.getCircleHoleRadius();

            int countColors = circleDataSet.getCircleColorCount();

            for (int i = 0; i < countColors; i++) {

                Bitmap.Config conf = Bitmap.Config.ARGB_4444;

                // The bitmap is 2.1 times the radius, leaving a margin past the circle; radius 4
                // gives (int) 8.4 = 8. A radius that truncates to 0 makes createBitmap throw.
                int diameter = (int) ((radiusVal * 2.1));
                Bitmap bitmap = Bitmap.createBitmap(diameter, diameter, conf);
                Canvas canvas = new Canvas(bitmap);
                bitmaps[i] = bitmap;
                mRenderPaint.setColor(circleDataSet.getCircleColor(i));

                if (drawTransparentHole) {
                    holePath.reset();
                    holePath.addCircle(radiusVal, radiusVal, radiusVal, Path.Direction.CW);
                    // The opposite winding of the inner circle, under the default winding fill,
                    // leaves it unfilled, so only a ring is painted.
                    holePath.addCircle(radiusVal, radiusVal, holeRadiusVal, Path.Direction.CCW);
                    canvas.drawPath(holePath, mRenderPaint);
                } else {
                    canvas.drawCircle(radiusVal, radiusVal, radiusVal, mRenderPaint);
                    if (drawHole) {
                        canvas.drawCircle(radiusVal, radiusVal, holeRadiusVal, mCirclePaintInner);
                    }
                }
            }
        }
    }
}
