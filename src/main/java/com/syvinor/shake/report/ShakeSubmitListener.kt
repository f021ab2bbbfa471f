package com.syvinor.shake.report

import androidx.annotation.Keep

/**
 * Kept from shrinking because host apps implement it.
 */
@Keep
interface ShakeSubmitListener {
    fun onShakeSubmit(reportId: String, data: Map<String, String>)
}
