package us.brinonex.elsa.screens.game.karaoke

import android.animation.Animator
import android.os.Handler
import android.os.Looper
import android.view.View

class IntroEndListener(private val screen: KaraokeGameScreen) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {
    }
        /**
         * Does nothing if the activity is finishing. Views are built before playback, which starts
         * 300 ms later.
         */
        override fun onAnimationEnd(animation: Animator) {
        if (!screen.getActivity().isFinishing()) {
            if (screen.darkLayout != null) {
                screen.darkLayout?.visibility = View.GONE
            }
            screen.setUpViews()
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                screen.startPlayback()
            }, 300)
        }
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
