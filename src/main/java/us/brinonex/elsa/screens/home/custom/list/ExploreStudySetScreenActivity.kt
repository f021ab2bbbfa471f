/*
 * Shows CutomListMainScreen in a separate activity. onCreate hands the screen the layout root,
 * then calls initViews before updateViews. Every onResume is passed on to the screen. The back
 * button only finishes the activity.
 */
package us.brinonex.elsa.screens.home.custom.list

import android.os.Bundle
import android.view.View
import us.brinonex.elsa.R
import us.brinonex.elsa.screens.base.ScreenBase

/**
 * The study sets (custom lists) to explore, by tag, on a screen of their own.
 */
class ExploreStudySetScreenActivity : ScreenBase() {
    /**
     * Set in onCreate, which the Activity lifecycle runs before onResume.
     */
    private var customListScreen: CutomListMainScreen? = null

    override fun getScreenName(): String = "Explore Study Set Screen"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_explore_study_set_screen)
        findViewById<View>(R.id.back_button)?.setOnClickListener { finish() }
        customListScreen = CutomListMainScreen(this, findViewById(R.id.ll_new_study_set_screen_layout))
        customListScreen?.initViews()
        customListScreen?.updateViews()
    }

    override fun onResume() {
        super.onResume()
        customListScreen?.onResume()
    }
}
