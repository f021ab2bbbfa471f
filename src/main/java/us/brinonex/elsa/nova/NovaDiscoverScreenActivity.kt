package us.brinonex.elsa.nova

import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.analytics.AnalyticsTracker

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabItem
import com.google.android.material.tabs.TabLayout

import discover.DiscoverPagerAdapter

import us.brinonex.elsa.global.GlobalContext

import us.brinonex.elsa.R
import us.brinonex.elsa.nova.dictionary.NovaNewDictionaryScreenActivity
import us.brinonex.elsa.screens.base.ScreenBase

/**
 * Discover screen with a tab bar over a two-page pager, plus a read-only search field and scan and
 * mic buttons that all open the dictionary screen in different flows.
 */
class NovaDiscoverScreenActivity : ScreenBase() {

    private var viewPager: ViewPager2? = null
    private var tabLayout: TabLayout? = null
    private var rolePlayTab: TabItem? = null
    private var coursesTab: TabItem? = null
    private var closeButton: ImageView? = null
    private var searchInput: EditText? = null
    private var scanButton: ImageView? = null
    private var micButton: ImageView? = null
    private var titleView: TextView? = null
    private var analytics: AnalyticsTracker? = null
    /**
     * Pager position of the current page; onRestart re-reports it so analytics sees the tab again
     * after returning to this screen.
     */
    private var selectedTab: Int = 0

    private fun initViews() {
        viewPager = findViewById(R.id.vp_discover_viewpager)
        tabLayout = findViewById(R.id.tabLayout)
        rolePlayTab = findViewById(R.id.tab_role_play)
        coursesTab = findViewById(R.id.tab_courses)
        closeButton = findViewById(R.id.iv_close)
        titleView = findViewById(R.id.tv_title)
        searchInput = findViewById(R.id.et_search)
        scanButton = findViewById(R.id.iv_scan)
        micButton = findViewById(R.id.iv_mic)
        // The field never takes focus or input, so no keyboard opens; a tap only triggers the
        // click listener below.
        searchInput?.apply {
            isFocusable = false
            isClickable = true
            inputType = InputType.TYPE_NULL
        }
        titleView?.text = getString(R.string.discover)
        searchInput?.setOnClickListener {
            openDictionary("Typing")
        }
        micButton?.setOnClickListener {
            openDictionary(flowType = "Speak Phrase")
        }
        scanButton?.setOnClickListener {
            openDictionary(flowType = "Scan Image")
        }
        closeButton?.setOnClickListener {
            finish()
        }
        viewPager?.adapter = DiscoverPagerAdapter(this)
        // With swiping off, pages change only through the tab listener, so tab and page stay in
        // step.
        viewPager?.isUserInputEnabled = false // Disable horizontal swiping
        tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab ?: return
                viewPager?.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
        // Pager to tab sync: selecting a tab that is already selected does not fire onTabSelected
        // again, so this does not loop back into the tab listener.
        viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                selectedTab = position
                // Position 0 is reported as "Role-Plays"; every other position is reported as
                // "Courses".
                trackTab(if (position == 0) "Role-Plays" else "Courses")
                val tab = tabLayout?.getTabAt(position)
                tab?.select()
            }
        })
    }

    /**
     * The flow type goes in the "dictionary.flow.type" extra, which the dictionary screen reads.
     */
    private fun openDictionary(flowType: String) {
        val intent = Intent(this, NovaNewDictionaryScreenActivity::class.java)
        intent.putExtra("dictionary.flow.type", flowType)
        startActivity(intent)
    }

    private fun trackTab(tab: String) {
        analytics?.trackEvent(AnalyticsEvent.DISCOVER_SHOWN, HashMap<String, Any>().apply {
            this["Tab"] = tab
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nova_discover_screen)
        analytics = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER)
        initViews()
    }

    override fun onRestart() {
        super.onRestart()
        trackTab(if (selectedTab == 0) "Role-Plays" else "Courses")
    }

    override fun getScreenName() = "Nova Discover Screen Activity"

    companion object
}
