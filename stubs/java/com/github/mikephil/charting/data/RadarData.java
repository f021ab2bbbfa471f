// Stand-in for MPAndroidChart (com.github.mikephil, not served by Maven Central): a small chart
// library with the members the app calls; it draws the data it is given.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

import java.util.List;

public class RadarData extends ChartData<IRadarDataSet> {

    public RadarData(List<IRadarDataSet> dataSets) {
        super(dataSets);
    }

    /** Entries per data set, that is the number of corners of the web. */
    public int getMaxEntryCountSet() {
        // Gives a count here, while the library's method returns the largest data set itself.
        int max = 0;
        for (IRadarDataSet set : mDataSets) {
            max = Math.max(max, set.getEntryCount());
        }
        return max;
    }
}
