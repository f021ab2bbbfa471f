package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

/**
 * Not every parameter has a default, so there is no no-arg constructor and Gson skips these ""
 * defaults; missing keys arrive as null.
 */
class OnBoardingContent(
    @SerializedName("lang")
    val language: String? = "",

    @SerializedName("screen1-text1")
    val screen1Text1: String? = "",

    @SerializedName("screen1-text2")
    val screen1Text2: String? = "",

    @SerializedName("screen3-prompt")
    val screen3Prompt: String? = "",

    @SerializedName("screen3-question")
    val screen3Question: String? = "",

    @SerializedName("screen3-result")
    val screen3Result: String? = "",

    @SerializedName("signup-text1")
    val signupText1: String? = "",

    @SerializedName("native-language-title")
    val nativeLanguageTitle: String?,

    @SerializedName("native-language-subtitle")
    val nativeLanguageSubtitle: String?,

    @SerializedName("english-proficiency-title")
    val englishProficiencyTitle: String?,

    @SerializedName("english-proficiency-subtitle")
    val englishProficiencySubtitle: String?,

    @SerializedName("study-timer-title")
    val studyTimerTitle: String?,

    @SerializedName("study-timer-subtitle")
    val studyTimerSubtitle: String?,

    @SerializedName("signup-screen-title")
    val signupScreenTitle: String?,

    @SerializedName("signin-screen-title")
    val signinScreenTitle: String?
) {
  companion object {
    /**
     * A getter rather than a stored value, so each read builds a fresh instance with the English
     * texts.
     */
    val onBoardingContentDefault: OnBoardingContent
      get() = OnBoardingContent(
          "en",
          "The world's smartest pronunciation coach",
          "I helped over 3 million people\nspeak English better. I'm excited to be\nyour personal coach.",
          "Tap the microphone and read the phase below.",
          "Hello Elsa,\nit is very nice to meet you.",
          "Congratulations, you sound %1\$/s like a native speaker. To close the gap, you just need to practice 10 minutes a day.",
          "Sign up to save your progress and get the most of Elsa",
          "What is your native language?",
          "We use this information to build your learning plan.",
          "How good is your English?",
          "We use this information to build your learning plan.",
          "When would you like to practice?",
          "We'll send you a study reminder!",
          "Register to save your progress.",
          "Sign in to continue your progress.")
    }
}
