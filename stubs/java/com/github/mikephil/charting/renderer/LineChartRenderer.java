// Stand-in for MPAndroidChart (com.github.mikephil, not served by Maven Central): a small chart
// library with the members the app calls; it draws the data it is given.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws only straight segments and draws circles from drawData, while the library also draws cubic
 * and stepped lines by data set mode and draws circles from drawExtras.
 */
public class LineChartRenderer extends DataRenderer {
    protected LineDataProvider mChart;
    protected Paint mCirclePaintInner;
    protected XBounds mXBounds = new XBounds();

    /** The indices of the entries inside the visible x range: min to min + range. */
    public class XBounds {
        public int min;
        public int max;
        public int range;

        public void set(LineDataProvider chart, IDataSet dataSet) {
            float phaseX = Math.max(0.f, Math.min(1.f, mAnimator.getPhaseX()));
            float low = chart.getLowestVisibleX();
            float high = chart.getHighestVisibleX();
            int first = -1;
            int last = -1;
            for (int i = 0; i < dataSet.getEntryCount(); i++) {
                float x = dataSet.getEntryForIndex(i).getX();
                if (x >= low && first < 0) {
                    first = i;
                }
                if (x <= high) {
                    last = i;
                }
            }
            min = Math.max(first, 0);
            max = Math.max(last, 0);
            range = (int) ((max - min) * phaseX);
        }
    }

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
        mCirclePaintInner = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaintInner.setStyle(Paint.Style.FILL);
        mCirclePaintInner.setColor(Color.WHITE);
    }

    @Override
    public void drawData(Canvas c) {
        if (mChart.getLineData() == null) {
            return;
        }
        for (ILineDataSet set : mChart.getLineData().getDataSets()) {
            if (set.isVisible() && set.getEntryCount() > 0) {
                drawDataSet(c, set);
            }
        }
        drawCircles(c);
    }

    protected void drawDataSet(Canvas c, ILineDataSet dataSet) {
        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
        mXBounds.set(mChart, dataSet);
        float phaseY = mAnimator.getPhaseY();
        Path line = new Path();
        float[] pt = new float[2];
        float firstX = 0f;
        float lastX = 0f;
        for (int j = mXBounds.min; j <= mXBounds.min + mXBounds.range; j++) {
            Entry e = dataSet.getEntryForIndex(j);
            if (e == null) {
                break;
            }
            pt[0] = e.getX();
            pt[1] = e.getY() * phaseY;
            trans.pointValuesToPixel(pt);
            if (j == mXBounds.min) {
                line.moveTo(pt[0], pt[1]);
                firstX = pt[0];
            } else {
                line.lineTo(pt[0], pt[1]);
            }
            lastX = pt[0];
        }
        if (dataSet.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            // Closes the fill at the bottom of the content area, while the library closes it at
            // the line its fill formatter returns.
            fill.lineTo(lastX, mViewPortHandler.contentBottom());
            fill.lineTo(firstX, mViewPortHandler.contentBottom());
            fill.close();
            Drawable drawable = dataSet.getFillDrawable();
            if (drawable != null) {
                c.save();
                c.clipPath(fill);
                drawable.setBounds((int) mViewPortHandler.contentLeft(), (int) mViewPortHandler.contentTop(),
                        (int) mViewPortHandler.contentRight(), (int) mViewPortHandler.contentBottom());
                drawable.draw(c);
                c.restore();
            } else {
                mRenderPaint.setStyle(Paint.Style.FILL);
                mRenderPaint.setColor(dataSet.getFillColor());
                // Fixed at 85 here, while the library reads the data set's fill alpha, which also
                // defaults to 85.
                mRenderPaint.setAlpha(85);
                c.drawPath(fill, mRenderPaint);
                mRenderPaint.setAlpha(255);
            }
        }
        if (dataSet.getLineWidth() > 0f) {
            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setStrokeWidth(dataSet.getLineWidth());
            mRenderPaint.setColor(dataSet.getColor());
            c.drawPath(line, mRenderPaint);
        }
        mRenderPaint.setStyle(Paint.Style.FILL);
    }

    protected void drawCircles(Canvas c) {
        float phaseY = mAnimator.getPhaseY();
        float[] pt = new float[2];
        for (ILineDataSet set : mChart.getLineData().getDataSets()) {
            if (!set.isVisible() || !set.isDrawCirclesEnabled() || set.getEntryCount() == 0) {
                continue;
            }
            Transformer trans = mChart.getTransformer(set.getAxisDependency());
            mXBounds.set(mChart, set);
            mCirclePaintInner.setColor(set.getCircleHoleColor());
            for (int j = mXBounds.min; j <= mXBounds.min + mXBounds.range; j++) {
                Entry e = set.getEntryForIndex(j);
                if (e == null) {
                    break;
                }
                pt[0] = e.getX();
                pt[1] = e.getY() * phaseY;
                trans.pointValuesToPixel(pt);
                mRenderPaint.setColor(set.getCircleColor(j));
                c.drawCircle(pt[0], pt[1], set.getCircleRadius(), mRenderPaint);
                if (set.isDrawCircleHoleEnabled() && set.getCircleHoleRadius() < set.getCircleRadius()) {
                    c.drawCircle(pt[0], pt[1], set.getCircleHoleRadius(), mCirclePaintInner);
                }
            }
        }
    }
}
