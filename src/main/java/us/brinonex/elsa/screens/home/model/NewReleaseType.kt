package us.brinonex.elsa.screens.home.model

enum class NewReleaseType(val type: String) {
    CONTENT("new_content"),
    FEATURE("new_feature");

    companion object {
        /**
         * Returns the first tag naming a release type; null or empty lists and unmatched tags give
         * null.
         */
        fun findTag(tags: List<String?>?): NewReleaseType? {
            val localTags: List<String?> = tags ?: listOf()
            for (tag in localTags) {
                if (tag.equals(FEATURE.type) || tag.equals(CONTENT.type)) {
                    for (releaseTag in values()) {
                        if (releaseTag.type == tag) {
                            return releaseTag
                        }
                    }
                }
            }
            return null
        }

        /**
         * Unlike findTag, null or unknown values fall back to FEATURE.
         */
        fun getNewTag(newTag: String?): NewReleaseType {
            return values().firstOrNull { it.type == newTag } ?: FEATURE
        }
    }
}
