package us.brinonex.elsa.screens.onboarding.v2

enum class Proficiency(val id: String, val value: Int) {
    BEGINNER("beginner", 1), LOWER_INTERMEDIATE("lower_intermediate", 2),
    INTERMEDIATE("intermediate", 3), UPPER_INTERMEDIATE("upper_intermediate", 4),
    ADVANCED("advanced", 5);

    companion object {
        /**
         * Position is zero-based while value is one-based: position 2 gives INTERMEDIATE, whose
         * value is 3. Out-of-range positions give null.
         */
        fun getProficiency(position: Int): Proficiency? {
            return when (position) {
                0 -> BEGINNER
                1 -> LOWER_INTERMEDIATE
                2 -> INTERMEDIATE
                3 -> UPPER_INTERMEDIATE
                4 -> ADVANCED
                else -> null
            }
        }

        /**
         * Takes the one-based value, not a position; null or any value outside 1 to 5 gives an
         * empty string.
         */
        fun getProficiencyId(proficiencyValue: Int?): String {
            return when (proficiencyValue) {
                1 -> BEGINNER.id
                2 -> LOWER_INTERMEDIATE.id
                3 -> INTERMEDIATE.id
                4 -> UPPER_INTERMEDIATE.id
                5 -> ADVANCED.id
                else -> ""
            }
        }
    }
}
