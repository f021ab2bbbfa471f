package us.brinonex.elsa.screens.onboarding.v2

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Three known pages; numItems must not exceed 3 or getItem returns null for the extra positions.
 */
class OnBoardingPagerAdapterV4(fm: FragmentManager, val numItems: Int) : FragmentPagerAdapter(fm) {

    override fun getCount(): Int {
        return numItems
    }

    /**
     * Creates a new fragment each time; FragmentPagerAdapter calls this only when no fragment
     * exists yet for the position.
     */
    override fun getItem(position: Int): Fragment {
        when (position) {
            0 -> return SelectNativeLanguageFragment()
            1 -> return SelfDeclaredProficiencyFragment()
            2 -> return WhenGoodTimeFragment()
            else -> {
                throw IndexOutOfBoundsException("No onboarding page at $position")
            }
        }
    }
}
