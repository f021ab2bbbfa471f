package us.brinonex.elsa.branch

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable because any key may be absent from the parsed payload; callers must
 * null-check before navigating.
 */
data class BranchGotoInfo(
        @SerializedName("location") val location: String?,
        @SerializedName("topic_id") val topicId: String?,
        @SerializedName("theme_id") val themeId: String?,
        @SerializedName("lesson_id") val lessonId: String?,
        @SerializedName("module_id") val moduleId: String?,
        @SerializedName("download_word") val downloadWord: String?
)
