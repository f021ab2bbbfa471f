package us.brinonex.elsa.screens.onboarding.v2

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.Fragment

import us.brinonex.elsa.R
import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.analytics.AnalyticsTracker
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.screens.login.SignInSignUpScreenActivity
import us.brinonex.elsa.screens.onboarding.OnBoardingHandler

class PronunciationCoachFragment : Fragment(), View.OnClickListener {
    private var analytics: AnalyticsTracker? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Passing false leaves attaching the view to the fragment manager.
        return inflater.inflate(R.layout.pronounciation_coach_fragment_v3, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        analytics = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER)
        initViews(view)
    }

    private fun initViews(view: View) {
        // Both views share this fragment as listener, so onClick tells them apart by id.
        view.findViewById<Button>(R.id.btn_next_step).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_bottom_text).setOnClickListener(this)
        val subTitle = view.findViewById<TextView>(R.id.tv_on_board_sub_des)
        val startTest = OnBoardingHandler.getOnBoardingContent()
        // startTest may be null, in which case setText receives null and the subtitle shows no
        // text.
        subTitle.setText(startTest?.screen1Text2)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_next_step -> {
                // The event is tracked before navigating, and analytics is null if the lookup
                // returned nothing, in which case tracking is skipped.
                analytics?.recordEvent(AnalyticsEvent.ONBOARDING_V2_PRONUNCIATION_COACH_SCREEN_NEXT_BUTTON_PRESS)
                (activity as ElsaOnBoardingV2BaseScreenActivity).goToPage(1, true)
            }
            R.id.tv_bottom_text -> {
                analytics?.recordEvent(AnalyticsEvent.ONBOARDING_V2_LOGIN_BUTTON_PRESS)
                // The login screen is opened on top of onboarding; this fragment does not finish
                // its activity.
                startActivity(Intent(activity, SignInSignUpScreenActivity::class.java))
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
