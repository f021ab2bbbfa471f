package us.brinonex.elsa.prefs.model

/**
 * Both millisecond fields start at zero, and the feature starts enabled.
 */
class FreeTrialStatus(var durationTimeMillis: Long = 0, var isEnabled: Boolean = true, var isSubscriptionsChecked: Boolean = false, var userCreatedTimeMillis: Long = 0)
