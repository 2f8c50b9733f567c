// Stand-in for the TapTap SDK's core (a sign-in service): keeps the options it was started with.
package com.taptap.sdk.core

import android.content.Context
import com.taptap.sdk.compliance.option.TapTapComplianceOptions

object TapTapSdk {
    /** The options of the last init, for a host stand-in to read. */
    var options: TapTapSdkOptions? = null
        private set

    fun init(context: Context, sdkOptions: TapTapSdkOptions, complianceOptions: TapTapComplianceOptions) {
        println("TapTap init: client ${sdkOptions.clientId}")
        options = sdkOptions
    }
}

class TapTapSdkOptions(val clientId: String, val clientToken: String, val region: Int, val language: TapTapLanguage)

enum class TapTapLanguage { ZH_HANS }
