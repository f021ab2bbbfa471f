package us.brinonex.elsa.screens.home.fragment.progress

import com.github.mikephil.charting.formatter.ValueFormatter

class PentagonValueFormatter: ValueFormatter() {
    private val labels: Array<String> = arrayOf("", "", "",
            "", "")

    override fun getFormattedValue(value: Float): String {
        // The value is cut to an integer and wrapped modulo 5, so 6.7 maps to index 1.
        return labels.get(value.toInt() % labels.size)
    }

}
