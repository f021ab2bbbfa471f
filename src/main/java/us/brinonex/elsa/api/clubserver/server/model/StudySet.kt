package us.brinonex.elsa.api.clubserver.server.model

import com.google.gson.annotations.SerializedName

/**
 * A study set chosen to study or to bookmark into; studySetIds are the sets it has been added to.
 */
data class StudySet(
    @SerializedName("id")
    var id: String? = "",
    @SerializedName("name")
    var name: String? = "",
    @SerializedName("study_set_ids")
    var studySetIds: MutableList<String>? = ArrayList()
)
