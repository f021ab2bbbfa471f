/*
 * Swaps in LineChartRendererCustom right after the base class has set up its default renderer in
 * init, and hands it the chart's own animator and viewport handler; everything else is the
 * library's LineChart.
 */
package us.brinonex.elsa.screens.widget.LineChart;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;

/**
 * Line chart drawn with LineChartRendererCustom, so its circles come from cached bitmaps.
 */
public class LineChartCustom extends LineChart {

    public LineChartCustom(Context context) {
        super(context);
    }

    public LineChartCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChartCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mRenderer = new LineChartRendererCustom(this, getAnimator(), getViewPortHandler());
    }
}
