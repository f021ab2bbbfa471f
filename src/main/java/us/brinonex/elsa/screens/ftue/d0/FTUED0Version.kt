package us.brinonex.elsa.screens.ftue.d0

import us.brinonex.elsa.utils.StringUtils

enum class FTUED0Version constructor(val version: String) {

    REGULAR("version_a"),
    CHAT("version_c");

    /**
     * Returns the wire string rather than the constant name, so "version_c" prints for CHAT.
     */
    override fun toString(): String {
        return version
    }

    companion object {

        /**
         * Any unknown, empty or null version string falls back to REGULAR, so callers always get a
         * value.
         */
        fun fromVersion(version: String?): FTUED0Version {
            for (ftueVersion in values()) {
                if (StringUtils.equals(ftueVersion.version, version)) {
                    return ftueVersion
                }
            }
            return REGULAR
        }
    }
}
