/*
 * One shared instance, created eagerly in the companion object, holds the rank that other code
 * assigns. showRankHeader hides the header while rank is null. Otherwise it shows the header with
 * the rank formatted into a string resource.
 */
package us.brinonex.elsa.screens.mainleaderboard

import android.app.Activity
import android.view.View
import android.widget.TextView
import us.brinonex.elsa.R

/**
 * The user's leaderboard rank shown as a header on a screen. The rank is known only once the
 * leaderboard has been loaded; until then the header stays hidden.
 */
class LeaderboardHelper private constructor() {

    var rank: Int? = null

    fun showRankHeader(activity: Activity, headerView: View?, showDetails: Boolean, screenName: String, compact: Boolean) {
        if (headerView == null) {
            return
        }
        // Copied into a local because a mutable property cannot be smart-cast. The null check and
        // the formatting then use the same value.
        val currentRank = rank
        if (currentRank == null) {
            headerView.visibility = View.GONE
            return
        }
        headerView.visibility = View.VISIBLE
        headerView.findViewById<TextView>(R.id.tv_leader_rank)?.text = activity.getString(R.string.leaderboard_rank, currentRank)
    }

    companion object {
        private val instance = LeaderboardHelper()

        fun getInstance(): LeaderboardHelper = instance
    }
}
