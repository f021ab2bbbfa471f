// Stand-in for MPAndroidChart (com.github.mikephil, not served by Maven Central): a small chart
// library with the members the app calls; it draws the data it is given.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

/**
 * Only the web and the data surfaces are drawn here; unlike the library's RadarChart there are no
 * axis or value labels, no legend and no description. The rotation flag is stored, but no touch
 * rotates the chart.
 */
public class RadarChart extends Chart<RadarData> {
    private final YAxis mYAxis = new YAxis(YAxis.AxisDependency.LEFT);
    private boolean drawWeb = true;
    private int webColor = Color.rgb(122, 122, 122);
    private float webLineWidth = 1.5f;
    private boolean rotationEnabled = true;
    private float rotationAngle = 270f;
    private final Paint webPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RadarChart(Context context) {
        super(context);
    }

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public YAxis getYAxis() {
        return mYAxis;
    }

    public void setDrawWeb(boolean enabled) {
        drawWeb = enabled;
    }

    public int getWebColor() {
        return webColor;
    }

    public void setWebColor(int color) {
        webColor = color;
    }

    /**
     * Used as pixels here, whereas the library converts the width from dp.
     */
    public void setWebLineWidth(float width) {
        webLineWidth = width;
    }

    public boolean isRotationEnabled() {
        return rotationEnabled;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public float getSliceAngle() {
        int count = mData == null ? 0 : mData.getMaxEntryCountSet();
        return count == 0 ? 0f : 360f / count;
    }

    @Override
    public void notifyDataSetChanged() {
        if (mData != null) {
            mYAxis.calculate(Math.min(0f, mData.getYMin()), mData.getYMax());
        }
        super.notifyDataSetChanged();
    }

    private PointF center() {
        return new PointF(mViewPortHandler.getContentRect().centerX(), mViewPortHandler.getContentRect().centerY());
    }

    private float radius() {
        return Math.min(mViewPortHandler.contentWidth(), mViewPortHandler.contentHeight()) / 2f;
    }

    private PointF pointAt(PointF c, float dist, float angle) {
        double rad = Math.toRadians(angle);
        return new PointF((float) (c.x + dist * Math.cos(rad)), (float) (c.y + dist * Math.sin(rad)));
    }

    @Override
    protected void drawChart(Canvas canvas) {
        int count = mData.getMaxEntryCountSet();
        if (count < 3) {
            return;
        }
        PointF c = center();
        float radius = radius();
        float slice = getSliceAngle();
        float range = mYAxis.getAxisMaximum() - mYAxis.getAxisMinimum();
        float factor = range <= 0f ? 0f : radius / range;

        if (drawWeb) {
            webPaint.setStyle(Paint.Style.STROKE);
            webPaint.setStrokeWidth(webLineWidth);
            webPaint.setColor(webColor);
            int rings = Math.max(1, mYAxis.getLabelCount() - 1);
            for (int r = 1; r <= rings; r++) {
                Path ring = new Path();
                float dist = radius * r / rings;
                for (int i = 0; i < count; i++) {
                    PointF p = pointAt(c, dist, slice * i + rotationAngle);
                    if (i == 0) {
                        ring.moveTo(p.x, p.y);
                    } else {
                        ring.lineTo(p.x, p.y);
                    }
                }
                ring.close();
                canvas.drawPath(ring, webPaint);
            }
            for (int i = 0; i < count; i++) {
                PointF p = pointAt(c, radius, slice * i + rotationAngle);
                canvas.drawLine(c.x, c.y, p.x, p.y, webPaint);
            }
        }

        float phaseX = mAnimator.getPhaseX();
        float phaseY = mAnimator.getPhaseY();
        for (IRadarDataSet set : mData.getDataSets()) {
            if (!set.isVisible() || set.getEntryCount() == 0) {
                continue;
            }
            Path surface = new Path();
            for (int j = 0; j < set.getEntryCount(); j++) {
                RadarEntry e = set.getEntryForIndex(j);
                float dist = (e.getY() - mYAxis.getAxisMinimum()) * factor * phaseY;
                PointF p = pointAt(c, dist, slice * j * phaseX + rotationAngle);
                if (j == 0) {
                    surface.moveTo(p.x, p.y);
                } else {
                    surface.lineTo(p.x, p.y);
                }
            }
            surface.close();
            if (set.isDrawFilledEnabled()) {
                Drawable drawable = set.getFillDrawable();
                if (drawable != null) {
                    canvas.save();
                    canvas.clipPath(surface);
                    drawable.setBounds((int) mViewPortHandler.contentLeft(), (int) mViewPortHandler.contentTop(),
                            (int) mViewPortHandler.contentRight(), (int) mViewPortHandler.contentBottom());
                    drawable.draw(canvas);
                    canvas.restore();
                } else {
                    dataPaint.setStyle(Paint.Style.FILL);
                    dataPaint.setColor(set.getFillColor());
                    // Fill alpha is fixed at 85 here, whereas the library uses each set's own fill
                    // alpha.
                    dataPaint.setAlpha(85);
                    canvas.drawPath(surface, dataPaint);
                }
            }
            if (set.getLineWidth() > 0f) {
                dataPaint.setStyle(Paint.Style.STROKE);
                dataPaint.setAlpha(255);
                dataPaint.setColor(set.getColor());
                dataPaint.setStrokeWidth(set.getLineWidth());
                canvas.drawPath(surface, dataPaint);
            }
        }
    }
}
