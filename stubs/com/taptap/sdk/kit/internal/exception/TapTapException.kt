// Stand-in for the TapTap SDK's exception (a sign-in service).
package com.taptap.sdk.kit.internal.exception

class TapTapException(message: String) : Exception(message)
