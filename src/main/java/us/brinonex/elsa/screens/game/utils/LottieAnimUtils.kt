package us.brinonex.elsa.screens.game.utils

import android.animation.Animator
import android.view.View
import android.widget.ImageView

import com.airbnb.lottie.LottieAnimationView
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

class LottieAnimUtils {
    companion object {
        /**
         * -1 in either argument means leave the current animation or visibility unchanged.
         */
        @JvmOverloads
        fun playAnimation(view: LottieAnimationView?, animationRes: Int = -1, visibility: Int = -1) {
            if (animationRes != -1) {
                view?.setAnimation(animationRes)
            }

            if (visibility != -1) {
                view?.visibility = visibility
            }

            view?.playAnimation()
        }

        fun stopAnimation(view: LottieAnimationView?, visibility: Int) {
            // Views that are not animating keep their visibility even when one is passed.
            if (view != null && view.isAnimating) {
                view.cancelAnimation()
                // Any value other than -1 hides the view as INVISIBLE; the value passed is not
                // applied itself.
                if (visibility != -1) {
                    view.visibility = View.INVISIBLE
                }
            }
        }

        /**
         * Swaps the static icon for the emoji animation while it plays, zooming the emoji in on
         * start and out on end or cancel.
         */
        fun configEmojiAnimation(lottieEmojiView: LottieAnimationView?, icon: ImageView?) {
            lottieEmojiView?.addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator?) {
                    icon?.visibility = View.INVISIBLE
                    YoYo.with(Techniques.ZoomIn)
                        .duration(400)
                        .playOn(lottieEmojiView)
                }

                override fun onAnimationEnd(animator: Animator?) {
                    YoYo.with(Techniques.ZoomOut)
                        .duration(400)
                        .playOn(lottieEmojiView)
                    icon?.visibility = View.VISIBLE
                }

                override fun onAnimationCancel(animator: Animator?) {
                    YoYo.with(Techniques.ZoomOut)
                        .duration(400)
                        .playOn(lottieEmojiView)
                    icon?.visibility = View.VISIBLE
                }

                override fun onAnimationRepeat(animator: Animator?) {
                }
            })
        }
    }
}
