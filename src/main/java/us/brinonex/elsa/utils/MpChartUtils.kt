package us.brinonex.elsa.utils

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.github.mikephil.charting.data.RadarDataSet
import com.github.mikephil.charting.utils.Utils

class MpChartUtils {
    val osVersionApiLevel = 18

    /**
     * Each null argument leaves the data set untouched or clears its fill instead of failing,
     * except the color branch below.
     */
    fun setChartFillColor(mContext: Context?, radarDataSet: RadarDataSet?, fillGradient: Int?, fillColor: Int?) {
        var drawable: Drawable?
        var color: Int?
        if (Utils.getSDKInt() >= osVersionApiLevel) {

            if (radarDataSet != null) {
                drawable = null
                if (mContext != null && fillGradient != null) {
                    drawable = ContextCompat.getDrawable(mContext, fillGradient)
                }
                radarDataSet.fillDrawable = drawable
            }
        } else {

            if (radarDataSet != null) {
                color = null
                if (mContext != null && fillColor != null) {
                    color = ContextCompat.getColor(mContext, fillColor)
                }

                // A missing context or color throws on older versions rather than leaving the
                // previous fill.
                radarDataSet.fillColor = color ?: throw NullPointerException()
            }
        }
    }
}
