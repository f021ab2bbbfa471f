package us.brinonex.elsa.screens.dialogs

import android.content.Intent

import us.brinonex.elsa.firebase.model.OnBoardingVersionModel
import us.brinonex.elsa.prefs.Preference
import us.brinonex.elsa.prefs.model.SignUpShowStatus
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.login.SignInSignUpScreenActivity
import us.brinonex.elsa.screens.onboarding.OnBoardingHandler
import us.brinonex.elsa.user.AccountHelper

class SignUpScreenShowHelper(val activity: ScreenBase, val prefs: Preference?) {
    private var onBoardingVersion: OnBoardingVersionModel? = OnBoardingHandler.getFirebaseOnBoarding()

    /**
     * True only for guests when onboarding allows skipping registration.
     */
    private fun shouldSkipRegister(): Boolean {
        return OnBoardingHandler.isSkipRegister() && !AccountHelper.isRegisteredUser()
    }

    fun canShowSignUp(): Boolean {
        if (AccountHelper.isRegisteredUser()) {
            return false
        }
        val newLessonContinue = OnBoardingHandler.isNewLessonContinue()
        // Registered users never see sign-up. When new-lesson-continue is on, the answer is always
        // true; when skipping is off or config or prefs are missing, it is false.
        if (newLessonContinue || !OnBoardingHandler.isSkipRegister() || onBoardingVersion == null || prefs == null) {
            return newLessonContinue
        }
        val signUpShowStatus = prefs.signUpShowStatus
        val lessonCount = signUpShowStatus?.lessonFinishedCount ?: 0
        // Once the screen has been shown, it is not offered again until the stored flag is reset
        // to false, which happens on the next finished lesson.
        if (signUpShowStatus?.signupScreenShown == true) {
            return newLessonContinue
        }
        if (lessonCount < (onBoardingVersion?.initialLesson ?: 0)) {
            return newLessonContinue
        }
        var result = false
        // Show first at exactly initialLesson, then every mod lessons after the last check. For
        // example, initialLesson 3 and mod 2 give 3, 5, 7. A non-positive mod matches only when
        // lastCheckCount equals the count.
        if (onBoardingVersion?.initialLesson == lessonCount) {
            result = true
        } else {
            var mod = onBoardingVersion?.mod ?: 0
            if (mod <= 0) {
                mod = 0
            }
            if ((signUpShowStatus?.lastCheckCount ?: lessonCount) + mod == lessonCount) {
                result = true
            }
        }
        return result
    }

    fun gotoSignUpScreen() {
        val intent = Intent(activity, SignInSignUpScreenActivity::class.java)
        intent.putExtra("sign.in.screen.key", false)
        intent.putExtra("location", "lesson")
        // 548 is the request code the activity receives back in onActivityResult.
        activity.startActivityForResult(intent, 548)
    }

    fun showSignUpScreen() {
        // The status is recorded before launching, so the same count does not trigger the screen
        // twice.
        updateStatus()
        gotoSignUpScreen()
    }

    fun updateLessonFinishedCount() {
        if (!shouldSkipRegister() || OnBoardingHandler.isNewLessonContinue()) {
            return
        }
        if (prefs != null) {
            val signUpStatus = prefs.signUpShowStatus
            if (signUpStatus != null) {
                // lastCheckCount is kept and the shown flag is cleared, so the schedule can fire
                // again at a later count.
                prefs.updateSignUpShowStatus(SignUpShowStatus(signUpStatus.lastCheckCount,
                        signUpStatus.lessonFinishedCount + 1, false))
            }
        }
    }

    fun updateStatus() {
        if (OnBoardingHandler.isNewLessonContinue()) {
            return
        }
        if (prefs != null) {
            val signUpStatus = prefs.signUpShowStatus
            // This becomes the base for the next mod interval.
            signUpStatus.lastCheckCount = signUpStatus.lessonFinishedCount
            signUpStatus.signupScreenShown = true
            prefs.updateSignUpShowStatus(signUpStatus)
        }
    }
}
