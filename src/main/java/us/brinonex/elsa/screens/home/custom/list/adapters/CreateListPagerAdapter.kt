package us.brinonex.elsa.screens.home.custom.list.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import us.brinonex.elsa.screens.home.custom.list.AddPhrasesFragment
import us.brinonex.elsa.screens.home.custom.list.CreateNameFragment
import us.brinonex.elsa.screens.home.custom.list.SelectCategoryTagFragment

/**
 * Pager for the create-list flow; pages beyond index 2 have no fragment, so numItems above 3
 * yields null pages.
 */
class CreateListPagerAdapter(fragmentManager: FragmentManager, val numItems: Int) :
    FragmentPagerAdapter(fragmentManager) {

    var currentFragment: Fragment? = null

    override fun getCount(): Int = numItems

    override fun getItem(position: Int): Fragment {
        // Records the fragment most recently created, not the one on screen, since the pager may
        // create neighbouring pages ahead of time.
        currentFragment = when (position) {
            0 -> CreateNameFragment()
            1 -> SelectCategoryTagFragment()
            2 -> AddPhrasesFragment()
            else -> null
        }

        return currentFragment!!
    }
}
