package us.brinonex.elsa.firebase.model

enum class InfoCollectorAnswerType(val type: String) {
    MULTI_SELECT("multi-select"),
    SINGLE_SELECT("single-select");

    companion object {
        /**
         * Null and unrecognised strings both map to SINGLE_SELECT, so this never actually returns
         * null.
         */
        fun getInfoCollectorAnswerType(type: String?): InfoCollectorAnswerType? {
            return when (type) {
                MULTI_SELECT.type -> MULTI_SELECT
                SINGLE_SELECT.type -> SINGLE_SELECT
                else -> SINGLE_SELECT
            }
        }
    }
}
