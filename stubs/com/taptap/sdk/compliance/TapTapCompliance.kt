// Stand-in for TapTap's compliance (real-name and play-time) SDK: startup reports a result code to the callbacks.
package com.taptap.sdk.compliance

import android.app.Activity

object TapTapCompliance {
    val callbacks = mutableListOf<TapTapComplianceCallback>()

    /** The player's age range, 18 for an adult, -1 unknown; a test sets it. */
    var ageRange = -1

    /** The code the next startup reports instead of 500 (login allowed); a test sets it. */
    var nextCode: Int? = null

    /** Whether a compliance session runs (from startup until exit). */
    var running = false
        private set

    fun registerComplianceCallback(callback: TapTapComplianceCallback) {
        callbacks.add(callback)
    }

    fun startup(activity: Activity, openId: String) {
        val code = nextCode ?: 500
        nextCode = null
        running = true
        println("TapTap compliance startup for $openId: $code")
        callbacks.toList().forEach { it.onComplianceResult(code, null) }
    }

    fun exit() {
        running = false
    }
}

interface TapTapComplianceCallback {
    fun onComplianceResult(code: Int, extra: Map<String, Any>?)
}
