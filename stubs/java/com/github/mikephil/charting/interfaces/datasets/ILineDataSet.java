// Stand-in for MPAndroidChart (com.github.mikephil, not served by Maven Central): a small chart
// library with the members the app calls; it draws the data it is given.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet extends ILineRadarDataSet<Entry> {
    boolean isDrawCirclesEnabled();

    float getCircleRadius();

    float getCircleHoleRadius();

    int getCircleHoleColor();

    boolean isDrawCircleHoleEnabled();

    int getCircleColorCount();

    int getCircleColor(int index);
}
