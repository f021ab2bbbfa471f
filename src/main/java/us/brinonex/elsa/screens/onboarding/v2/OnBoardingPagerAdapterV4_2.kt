package us.brinonex.elsa.screens.onboarding.v2

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Six known pages; numItems must stay at 6 or fewer, since positions 6 and above map to null.
 */
class OnBoardingPagerAdapterV4_2(fm: FragmentManager, val numItems: Int) : FragmentPagerAdapter(fm) {

    override fun getCount(): Int {
        return numItems
    }

    /**
     * Order matters: introduction, why practicing, native language, proficiency, goal, good time.
     */
    override fun getItem(position: Int): Fragment {
        when (position) {
            0 -> return ElsaIntroductionFragmentV4_2()
            1 -> return WhyPracticingEnglishFragmentV4_2()
            2 -> return SelectNativeLanguageFragment()
            3 -> return SelfDeclaredProficiencyFragment()
            4 -> return PracticeGoalFragment()
            5 -> return WhenGoodTimeFragment()
            else -> {
                throw IndexOutOfBoundsException("No onboarding page at $position")
            }
        }
    }
}
