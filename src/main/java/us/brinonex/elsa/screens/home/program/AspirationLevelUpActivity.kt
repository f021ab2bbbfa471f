package us.brinonex.elsa.screens.home.program

import android.animation.Animator
import android.animation.ValueAnimator
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import b.d.a.a.b_2
import b.d.a.a.c_2
import com.airbnb.lottie.LottieAnimationView
import us.brinonex.elsa.R
import us.brinonex.elsa.screens.utils.TooltipHelper

class AspirationLevelUpActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aspiration_level_up_screen)
        val aspirationZoomAnim = AnimationUtils.loadAnimation(applicationContext, R.anim.zero_to_normal_zoom_in)
        findViewById<View>(R.id.aspiration_status_view).startAnimation(aspirationZoomAnim)
        val levelDetail = findViewById<View>(R.id.level_detail)
        val starExplodeAnim = findViewById<LottieAnimationView>(R.id.star_explode_anim)
        val confettiAnim = findViewById<LottieAnimationView>(R.id.confetti_anim)
        val aspirationBgAnim = findViewById<LottieAnimationView>(R.id.aspiration_bg_anim)
        val progressText = findViewById<TextView>(R.id.tv_percentage)
        val progressBar = findViewById<SeekBar>(R.id.seek_bar)
        progressBar.setOnTouchListener(TouchConsumer)
        val messageText = findViewById<TextView>(R.id.tv_title)
        TooltipHelper.addTooltipForText(messageText, "${getString(R.string.speak_convincingly)} ", R.drawable.aspiration_help)
        // The delayed block waits exactly as long as the zoom-in animation, so the level detail,
        // star burst and progress start only after the status view has finished growing.
        Handler(Looper.getMainLooper()).postDelayed({
            // c_2 and b_2 are used as they stand here; the 400L passed next is a duration in
            // milliseconds applied before the target view is given.
            val zoomInComposer = c_2.a(b_2.ZoomIn)
            zoomInComposer.a(400L)
            zoomInComposer.a(levelDetail)
            starExplodeAnim.d()
            // Confetti and background animations start only when the star burst ends, so the three
            // play in sequence rather than together.
            starExplodeAnim.a(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    confettiAnim.d()
                    aspirationBgAnim.d()
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
            // The bar is filled to a fixed 80 here, not to a computed value.
            animateProgress(progressText, progressBar, 80)
        }, aspirationZoomAnim.duration)
    }

    /**
     * Animates from 0 up to progress over 1000 ms; with 80, the bar and label pass through about
     * 8% every 100 ms.
     */
    private fun animateProgress(progressText: TextView, progressBar: SeekBar, progress: Int) {
        val currentAnimator = ValueAnimator.ofInt(0, progress)
        currentAnimator.duration = 1000
        currentAnimator.addUpdateListener(ProgressUpdateListener(progressText, progressBar))
        currentAnimator.start()
    }
}
