package us.brinonex.elsa.screens.onboarding.v2

/**
 * One hour of the day, with its 12-hour display title and its 0–23 hour value.
 */
class TimeSlot(val hourTitle: String, val hour: Int) {

    companion object {
        /**
         * The list is rebuilt on each call. Index equals hour for every slot, so index 13 is "1:00
         * PM" with hour 13.
         */
        private fun buildTimeSlots(): List<TimeSlot> {
            val timeSlots = mutableListOf<TimeSlot>()
            timeSlots.add(TimeSlot("12:00 AM", 0))
            timeSlots.add(TimeSlot("1:00 AM", 1))
            timeSlots.add(TimeSlot("2:00 AM", 2))
            timeSlots.add(TimeSlot("3:00 AM", 3))
            timeSlots.add(TimeSlot("4:00 AM", 4))
            timeSlots.add(TimeSlot("5:00 AM", 5))
            timeSlots.add(TimeSlot("6:00 AM", 6))
            timeSlots.add(TimeSlot("7:00 AM", 7))
            timeSlots.add(TimeSlot("8:00 AM", 8))
            timeSlots.add(TimeSlot("9:00 AM", 9))
            timeSlots.add(TimeSlot("10:00 AM", 10))
            timeSlots.add(TimeSlot("11:00 AM", 11))
            timeSlots.add(TimeSlot("12:00 PM", 12))
            timeSlots.add(TimeSlot("1:00 PM", 13))
            timeSlots.add(TimeSlot("2:00 PM", 14))
            timeSlots.add(TimeSlot("3:00 PM", 15))
            timeSlots.add(TimeSlot("4:00 PM", 16))
            timeSlots.add(TimeSlot("5:00 PM", 17))
            timeSlots.add(TimeSlot("6:00 PM", 18))
            timeSlots.add(TimeSlot("7:00 PM", 19))
            timeSlots.add(TimeSlot("8:00 PM", 20))
            timeSlots.add(TimeSlot("9:00 PM", 21))
            timeSlots.add(TimeSlot("10:00 PM", 22))
            timeSlots.add(TimeSlot("11:00 PM", 23))
            return timeSlots
        }

        fun getHourTitles(): MutableList<String> {
            val hours = mutableListOf<String>()
            for (slot in buildTimeSlots()) {
                hours.add(slot.hourTitle)
            }
            return hours
        }

        /**
         * Needs an exact title match, e.g. "7:00 PM" gives 19. A null or unknown title gives -1.
         */
        fun getHourByTitle(title : String?): Int {
            for (slot in buildTimeSlots()) {
                if (slot.hourTitle == title) return slot.hour
            }
            return -1
        }

        /**
         * A null or unmatched hour falls back to index 0, the "12:00 AM" slot, the same as hour 24
         * and hour 0.
         */
        fun getIndexByHour(hour : Int?): Int {
            // Hour 24 maps to the first slot
            if (hour == 24) return 0
            var result = 0
            buildTimeSlots().forEachIndexed { index, timeSlot ->
                if (hour != null && timeSlot.hour == hour) {
                    result = index
                }
            }
            return result
        }
    }
}
