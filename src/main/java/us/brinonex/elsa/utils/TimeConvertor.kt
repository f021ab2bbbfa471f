package us.brinonex.elsa.utils

class TimeConvertor {
    /**
     * Reads "h:m:s.ms" from the right, with the last slice taken as whole milliseconds. For
     * example, "02:03.500" gives 500 + 3·1000 + 2·60000 = 123500. Null or empty input gives 0.
     */
    fun convertToMillis(time: String?): Long {
        var durationInMillis: Long = 0
        if (StringUtils.isNullOrEmpty(time)) {
            return durationInMillis
        }

        // Replace '.' with ':' so milliseconds, seconds, minutes and hours split the same way
        val str = time?.replace('.', ':') ?: ""
        val timeSlices = str.split(":".toRegex())
        // Trailing empty slices are dropped. A non-numeric slice counts as 0, and slices beyond
        // the fourth from the right are ignored.
        val updatedTimeList = timeSlices.dropLastWhile { it.isEmpty() }.toTypedArray()

        // Reversed so that index 0 is always the millisecond slice.
        updatedTimeList.reverse()
        var index = 0

        if (updatedTimeList.isNotEmpty()) {
            durationInMillis += updatedTimeList[index].toLongOrNull() ?: 0
            index++
        }

        if (index < updatedTimeList.size) {
            durationInMillis += (updatedTimeList[index].toLongOrNull() ?: 0) * 1000
            index++
        }

        if (index < updatedTimeList.size) {
            durationInMillis += (updatedTimeList[index].toLongOrNull() ?: 0) * 60 * 1000
            index++
        }

        if (index < updatedTimeList.size) {
            durationInMillis += (updatedTimeList[index].toLongOrNull() ?: 0) * 60 * 60 * 1000
            index++
        }

        return durationInMillis
    }

}
