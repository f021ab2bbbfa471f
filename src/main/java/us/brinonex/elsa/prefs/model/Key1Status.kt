package us.brinonex.elsa.prefs.model

/**
 * checkedDayMillis of zero means no check has been recorded yet.
 */
class Key1Status(var enabled: Boolean = false, var checkedDayMillis: Long = 0L)
