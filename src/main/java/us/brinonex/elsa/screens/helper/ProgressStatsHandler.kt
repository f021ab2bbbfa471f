package us.brinonex.elsa.screens.helper

import retrofit2.Call
import retrofit2.Response
import us.brinonex.elsa.api.user.server.client.UserServerClientConfig
import us.brinonex.elsa.api.user.server.model.receive.ProgressImprovementResult
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.prefs.Preference
import us.brinonex.elsa.retrofit.CustomCallback

class ProgressStatsHandler {
    fun fetchProgressStatistics(callback: SuccessFailureCallback?) {
        val client = UserServerClientConfig.getUserServerInterface()
        client.progressImprovements.enqueue(object : CustomCallback<ProgressImprovementResult>() {
            override fun failure(call: Call<ProgressImprovementResult>?, t: Throwable?) {

            }

            override fun response(call: Call<ProgressImprovementResult>?, response: Response<ProgressImprovementResult>?) {
                val result = response?.body()
                // The callback fires only on success with a body; failures never reach it.
                if (response?.isSuccessful == true && result != null) {
                    val prefs = GlobalContext.get<Preference>(GlobalContext.PREFS)
                    prefs?.updateProgressImprovementResult(result)
                    callback?.onSuccess()
                }
            }

        })
    }

    fun getEpsScoreForLastSevenDays(): List<Float> {
        val prefs = GlobalContext.get<Preference>(GlobalContext.PREFS)
        val epsList = mutableListOf<Float>()
        // Null entries in the stored list become 0 in the result.
        val lastSevenDaysEps = prefs?.progressImprovementResult?.last7Days?.eps
        // The last day shows the current global EPS instead of the stored value.
        lastSevenDaysEps?.forEachIndexed { index, eps ->
            epsList.add(if (index == lastSevenDaysEps.size - 1) currentEps() else eps ?: 0f)
        }
        // Empty when no progress result has been stored.
        return epsList
    }

    fun getEpsScoreForLastTwelveMonths() : List<Float> {
        val prefs = GlobalContext.get<Preference>(GlobalContext.PREFS)
        val epsList = mutableListOf<Float>()
        prefs?.progressImprovementResult?.last12Months?.eps?.forEach {
            // Null months are reported as 0 so the list keeps one entry per month.
            epsList.add(it ?: 0f)
        }
        return epsList
    }

    private fun currentEps(): Float {
        val prefs = GlobalContext.get<Preference>(GlobalContext.PREFS)
        // The global score is used only while a user state exists; otherwise it falls back to -1.
        val globalScoreHolderEps = prefs
                ?.takeIf { it.userState != null }
                ?.globalScoreHolder?.eps ?: -1f
        // Zero or negative scores, including the -1 fallback, are clamped to 0.
        return if (globalScoreHolderEps <= 0f) 0f else globalScoreHolderEps
    }
}
