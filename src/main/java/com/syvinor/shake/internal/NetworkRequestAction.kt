package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.NetworkRequest
import kotlin.jvm.internal.Lambda

/**
 * Hands [request] to the owner's network request handler; every case does the same.
 */
class NetworkRequestAction(
    val owner: ActivityHistoryViewModel,
    val request: NetworkRequest,
    val caseIndex: Int
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        when (caseIndex) {
            // All three cases forward the same request, so the case index does not change the
            // outcome.
            0 -> owner.onNetworkRequest(request)
            1 -> owner.onNetworkRequest(request)
            else -> owner.onNetworkRequest(request)
        }
    }
}
