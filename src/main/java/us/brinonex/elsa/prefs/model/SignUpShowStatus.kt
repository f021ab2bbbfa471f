package us.brinonex.elsa.prefs.model

data class SignUpShowStatus(var lastCheckCount: Int,
                            val lessonFinishedCount: Int,
                            var signupScreenShown: Boolean) {

    companion object {
        /**
         * Gives the zero-count, not-shown state for when nothing is stored yet.
         */
        fun getDefault(): SignUpShowStatus = SignUpShowStatus(0, 0, false)
    }
}
