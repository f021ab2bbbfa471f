package com.syvinor.shake.internal

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DataLoadCoroutine internal constructor(private val owner: HomeViewModel, private val kind: Int,) {

    internal suspend fun run() {

        // Kinds 0 to 2 collect a flow; kinds 3 and above submit a report and map to
        // ShowFlagCoroutine kinds starting at 0.
        if (kind<=2){

            val res = when (kind) {
                0 -> owner.homeRouter?.execute()
                1 -> owner.chatNavigator?.execute()
                else -> owner.formNavigator?.execute()
            }
            // A null result from an absent router or navigator fails this check, so nothing is
            // collected.
            if (res is n8.e_2<*>) {
                res.collect(UserFlowCollector(owner, kind))
            }
        }
        else{
            owner.submitReportUseCase?.execute()
            // ShowFlagCoroutine runs on the main dispatcher, after the report use case returns.
            withContext(Dispatchers.Main) {
                ShowFlagCoroutine(owner,null,kind-3).run()
            }
        }
    }

}
