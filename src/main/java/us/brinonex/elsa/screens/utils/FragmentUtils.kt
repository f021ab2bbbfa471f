package us.brinonex.elsa.screens.utils

import android.annotation.SuppressLint
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

//HELPERS
@SuppressLint("CommitTransaction")
fun addFragment(fragment: Fragment, supportFragmentManager: FragmentManager, rlContainer: Int) {
    // The transaction is only queued by commit, so the fragment is attached asynchronously, not
    // before this function returns.
    val ft = supportFragmentManager.beginTransaction()
    ft.add(rlContainer, fragment)
    ft.commit()
}
