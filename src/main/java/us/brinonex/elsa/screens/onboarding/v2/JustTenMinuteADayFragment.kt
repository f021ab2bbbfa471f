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
import us.brinonex.elsa.screens.login.SignInSignUpScreenActivity

/**
 * One listener handles both views, dispatched by view id.
 */
class JustTenMinuteADayFragment : Fragment(), View.OnClickListener {

    private fun setupClickListeners(view: View) {
        view.findViewById<Button>(R.id.btn_next_step).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_bottom_text).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // This cast is unchecked, so it throws if the fragment is hosted by any other
            // activity.
            R.id.btn_next_step -> {
                (activity as ElsaOnBoardingV2BaseScreenActivity).showNextPage()
            }
            R.id.tv_bottom_text -> {
                // The bottom text opens the sign-in/sign-up screen over the onboarding flow
                // without finishing it.
                val intent = Intent(activity, SignInSignUpScreenActivity::class.java)
                startActivity(intent)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_ten_minute_a_day_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupClickListeners(view)
    }
}
