// Stand-in for the TapTap compliance SDK's options (a sign-in service).
package com.taptap.sdk.compliance.option

class TapTapComplianceOptions(val showSwitchAccount: Boolean, val useAgeRange: Boolean)
