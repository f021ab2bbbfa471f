package us.brinonex.elsa.screens.helper

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import us.brinonex.elsa.prefs.Preference

class RegDayHelper {

    data class RegistrationDetails (val registerationDate: Int = -1, val daysSinceRegistered: Int = -1)

    /**
     * Returns null when the registration date is missing, empty or cannot be parsed.
     */
    fun getRegDetails(pref: Preference?): RegistrationDetails? {
        val regDateStr: String? = pref?.userProfile?.registrationDate

        if(regDateStr == null || regDateStr.isEmpty()) {
            return null
        }

        val format = SimpleDateFormat("yyyyMMdd", Locale.ENGLISH)
        // only the leading 'yyyyMMdd' part is used
        val regDateStrCut = if(regDateStr.length > 8) regDateStr.substring(0, 8) else regDateStr
        try {
            val now = Date(System.currentTimeMillis())
            val regDate: Date = format.parse(regDateStrCut)
            val regDateInt = regDateStrCut.toInt()
            val diffInMillisec = now.time - regDate.time
            // Truncating division counts whole days since local midnight of the registration date,
            // so 36 hours gives 1.
            val daysSinceRegistered = (diffInMillisec / (24 * 60 * 60 * 1000)).toInt() // divide by 24h, 60m, 60s, 1000ms
            return RegistrationDetails(regDateInt, daysSinceRegistered)

        } catch (e: ParseException) {
            // Fail silently
        } catch (e: NumberFormatException) {
            // Fail silently
        }
        return null
    }
}
