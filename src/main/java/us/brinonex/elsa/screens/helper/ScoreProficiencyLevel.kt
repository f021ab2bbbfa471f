package us.brinonex.elsa.screens.helper

import androidx.annotation.StringRes

import us.brinonex.elsa.R

/**
 * firebaseTag must match the remote value exactly, including case and spaces.
 */
enum class ScoreProficiencyLevel(val firebaseTag: String, @StringRes val stringId: Int) {

    BEGINNER("Beginner", R.string.level_beginner_),
    LOWER_INTERMEDIATE("Lower Intermediate", R.string.level_lower_intermediate),
    INTERMEDIATE("Intermediate", R.string.level_intermediate),
    ADVANCED("Advanced", R.string.level_advanced),
    NATIVE("Native", R.string.level_native);

    companion object {
        fun getStringId(firebasTag: String?): Int {
            values().forEach {
                if (it.firebaseTag == firebasTag) {
                    return it.stringId
                }
            }

            // -1 is not a valid resource id, so callers must check for it before use.
            return -1
        }
    }
}
