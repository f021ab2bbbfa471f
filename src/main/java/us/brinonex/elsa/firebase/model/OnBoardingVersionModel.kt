package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

/**
 * Gson can still leave these non-null fields null when keys are missing.
 */
data class OnBoardingVersionModel(
        @SerializedName("version")
        val version: String,

        @SerializedName("skip_register")
        val skipRegister: Boolean,

        @SerializedName("screen3")
        val screen3: Boolean,

        @SerializedName("content")
        val content: List<OnBoardingContent>
) {
  companion object {
    /**
     * A new model is built on every read, so callers never share a list.
     */
    val onBoardingVersionDefault: us.brinonex.elsa.firebase.model.OnBoardingVersionModel
      get() {
        val list = ArrayList<OnBoardingContent>()

        // Content is empty, so code reading this default must cope with having no
        // OnBoardingContent entries.
        return us.brinonex.elsa.firebase.model.OnBoardingVersionModel("3", false, true, list)
      }
  }
}
