package us.brinonex.elsa.screens.onboarding.v2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import us.brinonex.elsa.R

class ElsaIntroductionFragmentV4_2 : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_elsa_introduction_v5, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.btn_get_started).setOnClickListener {
            // The activity is null while the fragment is detached, and the cast only succeeds for
            // the onboarding host.
            if (activity != null && activity is ElsaOnBoardingV2BaseScreenActivity) {
                (activity as ElsaOnBoardingV2BaseScreenActivity).showNextPage()
            }
        }

        // Close goes through the activity's back handling, the same path as the system back key.
        view.findViewById<View>(R.id.close_button).setOnClickListener {
            if (activity != null && activity is ElsaOnBoardingV2BaseScreenActivity) {
                (activity as ElsaOnBoardingV2BaseScreenActivity).onBackPressed()
            }
        }
    }
}
