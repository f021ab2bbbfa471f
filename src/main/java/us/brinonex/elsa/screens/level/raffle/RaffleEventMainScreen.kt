package us.brinonex.elsa.screens.level.raffle

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import us.brinonex.elsa.api.firebase.firestore.model.raffle.RaffleContent
import ce.RaffleInfo
import ce.RafflePrizeItem
import ce.RaffleTaskItem
import ce.RaffleTicketList
import com.bumptech.glide.Glide
import hh.LinkOpener
import us.brinonex.elsa.analytics.AnalyticsEvent
import si.RaffleManager
import si.RafflePrizeAdapter
import si.RaffleTaskAdapter
import si.RaffleTicketAdapter
import us.brinonex.elsa.R
import us.brinonex.elsa.screens.base.ScreenBase
import zj.ConnectionUtils
import zj.DialogUtils
import java.util.ArrayList

class RaffleEventMainScreen : ScreenBase() {

    //Views
    private var llWin : LinearLayout? = null
    private var llPrize : LinearLayout? = null
    private var tvHowToPlay : TextView? = null
    private var tvPrize : TextView? = null
    private var vwWin : View? = null
    private var vwPrize : View? = null
    private var rvRaffleWinPrize : RecyclerView? = null
    private var rvRaffleTask : RecyclerView? = null
    private var prizeAdapter : RafflePrizeAdapter? = null
    private var taskAdapter : RaffleTaskAdapter? = null
    private var ticketAdapter : RaffleTicketAdapter? = null

    private var manager : RaffleManager? = null
    private var info : RaffleInfo? = null
    private var content : RaffleContent? = null
    private var topicId : String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.raffle_event_main_screen)
        // With a missing extra the id stays empty and fetchRaffle returns at once, leaving the
        // layout unbound.
        topicId = intent.getStringExtra("topic.id.key") ?: ""

        manager = RaffleManager()
        manager?.t(AnalyticsEvent.RAFFLE_SCREEN_SHOWN, null)

        fetchRaffle(topicId, true)
    }

    private fun fetchRaffle(topicId: String?, loadingIndicator: Boolean) {
        if (topicId.isNullOrEmpty()) return

        manager?.c(this, topicId, loadingIndicator, object : RaffleManager.RaffleLoadCallback {
            override fun a(
                radMainInfo: RaffleInfo?,
                radMainContent: RaffleContent?
            ) {
                // Both parts are required; if either is null the screen shows the retry dialog and
                // bindViews never runs, so no view lookups happen before data arrives.
                if (radMainInfo != null && radMainContent != null) {
                    // The ticket count from the fresh info is handed to the manager before the
                    // fields are replaced, so the manager holds the latest count even on a reload
                    // from onRestart.
                    manager?.u(radMainInfo.j())
                    info = radMainInfo
                    content = radMainContent
                    bindViews()
                } else {
                    showLoadError(topicId, loadingIndicator)
                }
            }

            // On failure the retry dialog calls back into fetchRaffle with the same arguments, so
            // each failed load can show another dialog until the user chooses to finish.
            override fun onFailure() {
                showLoadError(topicId, loadingIndicator)
            }
        })
    }

    /**
     * This runs on every successful load, including reloads, so every adapter and listener is
     * rebuilt and the tabs reset to the win tab each time.
     */
    private fun bindViews() {
        rvRaffleWinPrize = findViewById(R.id.rv_raffle_win_prize)
        bindPrizeList(true)

        rvRaffleTask = findViewById(R.id.rv_raffle_task)
        bindTaskList()

        tvHowToPlay = findViewById(R.id.tv_how_to_play)
        tvPrize = findViewById(R.id.tv_prize)

        llWin = findViewById(R.id.ll_win)
        vwWin = findViewById(R.id.vw_win)
        vwPrize = findViewById(R.id.vw_prize)
        // The win tab is selected first, matching bindPrizeList(true) above; the text colours are
        // left as the layout sets them until a tab is clicked.
        vwPrize?.visibility = View.GONE
        vwWin?.visibility = View.VISIBLE

        llWin?.setOnClickListener { showWinTab() }

        llPrize = findViewById(R.id.ll_prize)
        llPrize?.setOnClickListener { showPrizeTab() }

        val ivQuit: ImageView = findViewById(R.id.iv_raffle_close)
        ivQuit.setOnClickListener { onCloseClicked() }

        val ivHeaderImg: ImageView = findViewById(R.id.iv_header_image)
        Glide.with(this).load(info?.c()).into(ivHeaderImg)

        val tvContentTitle: TextView = findViewById(R.id.tv_raffle_content_title)
        tvContentTitle.text = content?.f()

        val tvContentSubtitle: TextView = findViewById(R.id.tv_raffle_content_subtitle)
        tvContentSubtitle.text = content?.e()

        val tvTicketCount: TextView = findViewById(R.id.tv_your_ticket_count)
        // When info is null this shows the text "null", because toString on a null receiver
        // returns that string.
        tvTicketCount.text = info?.j().toString()

        val llTicket: LinearLayout = findViewById(R.id.ll_your_ticket)
        llTicket.setOnClickListener { onTicketsClicked() }

        val prizeLinkTextView: TextView = findViewById(R.id.prize_link)
        val prizeLink = info?.f()
        // The link is read once at bind time, so the click handler keeps that value until the next
        // reload rebinds it.
        prizeLinkTextView.visibility = if (prizeLink.isNullOrEmpty()) View.GONE else View.VISIBLE
        prizeLinkTextView.setOnClickListener { onPrizeLinkClicked(prizeLink) }
    }

    private fun showWinTab() {
        bindPrizeList(true)
        vwPrize?.visibility = View.GONE
        vwWin?.visibility = View.VISIBLE
        tvHowToPlay?.setTextColor(ContextCompat.getColor(this, R.color.raffle_blue_color))
        tvPrize?.setTextColor(ContextCompat.getColor(this, R.color.pentagon_tab_bg_color))
    }

    private fun showPrizeTab() {
        bindPrizeList(false)
        vwPrize?.visibility = View.VISIBLE
        vwWin?.visibility = View.GONE
        tvHowToPlay?.setTextColor(ContextCompat.getColor(this, R.color.pentagon_tab_bg_color))
        tvPrize?.setTextColor(ContextCompat.getColor(this, R.color.raffle_blue_color))
    }

    private fun onCloseClicked() {
        manager?.t(AnalyticsEvent.RAFFLE_SCREEN_ACTION, "Quit")
        finish()
    }

    private fun onTicketsClicked() {
        manager?.t(AnalyticsEvent.RAFFLE_SCREEN_ACTION, "Tickets")
        showTicketList()
    }

    private fun onPrizeLinkClicked(link: String?) {
        manager?.t(AnalyticsEvent.RAFFLE_SCREEN_ACTION, "Prize Link")
        LinkOpener(this).a(link)
    }

    private fun showLoadError(topicId: String?, loadingIndicator: Boolean) {
        DialogUtils.x(
            this,
            getString(R.string.app_name),
            getString(R.string.something_went_wrong),
            object : DialogUtils.DialogCallback {
                override fun a() {
                    fetchRaffle(topicId, loadingIndicator)
                }

                override fun b() {
                    finish()
                }
            }
        )
    }

    private fun bindTaskList() {
        val items: ArrayList<RaffleTaskItem> = info?.i() ?: ArrayList()
        taskAdapter = RaffleTaskAdapter(this, items, manager)
        rvRaffleTask?.layoutManager = LinearLayoutManager(this)
        rvRaffleTask?.adapter = taskAdapter
    }

    /**
     * A new adapter and layout manager are created on every tab switch instead of swapping data in
     * an existing adapter.
     */
    private fun bindPrizeList(isWin: Boolean) {
        // true selects the win list and false the prize list; items may be null, and the adapter
        // receives that null as it stands.
        val items: ArrayList<RafflePrizeItem>? = if (isWin) content?.i() else content?.d()
        prizeAdapter = RafflePrizeAdapter(this, isWin, items)
        rvRaffleWinPrize?.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rvRaffleWinPrize?.adapter = prizeAdapter
    }

    private fun bindTicketList(tlRaffle: RecyclerView?, raffleTicketList: RaffleTicketList?) {
        val items = raffleTicketList?.a()
        ticketAdapter = RaffleTicketAdapter(this, items)
        tlRaffle?.layoutManager = LinearLayoutManager(this)
        tlRaffle?.adapter = ticketAdapter
    }

    private fun showTicketList() {
        // Without this id there is nothing to request, so a generic error is shown and no request
        // is made.
        if (info?.b().isNullOrEmpty()) {
            DialogUtils.u(getString(R.string.something_went_wrong))
            return
        }

        manager?.d(this, info?.b(), object : RaffleManager.RaffleTicketsCallback {
            override fun a(items: RaffleTicketList?) {
                val dlgTl = Dialog(this@RaffleEventMainScreen)
                dlgTl.setContentView(R.layout.ticket_id_list_popup)
                // The window is not null once setContentView has run on the dialog, so the
                // non-null assertion holds here.
                dlgTl.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                dlgTl.window!!.setBackgroundDrawable(
                    ColorDrawable(
                        ContextCompat.getColor(
                            this@RaffleEventMainScreen,
                            R.color.raffle_popup_bg_color
                        )
                    )
                )

                val ivQuit: ImageView = dlgTl.findViewById(R.id.iv_ticket_close)
                val tlRaffle: RecyclerView = dlgTl.findViewById(R.id.rv_tickets)
                bindTicketList(tlRaffle, items)

                ivQuit.setOnClickListener{ dlgTl.dismiss() }

                // Only the close icon or the back key dismisses the ticket list.
                dlgTl.setCanceledOnTouchOutside(false)
                dlgTl.show()
            }

            override fun onFailure() {
                // The error toast depends on the result of ConnectionUtils.d(true); otherwise a
                // failure shows nothing from here.
                if (ConnectionUtils.d(true)) {
                    DialogUtils.u(getString(R.string.something_went_wrong))
                }
            }
        })
    }

    /**
     * Coming back to this screen reloads the raffle without the loading indicator, so ticket and
     * task progress gained elsewhere is shown.
     */
    override fun onRestart() {
        super.onRestart()
        fetchRaffle(topicId, false)
    }

    override fun l0(): String {
        return "Raffle Event Main Screen"
    }
}
