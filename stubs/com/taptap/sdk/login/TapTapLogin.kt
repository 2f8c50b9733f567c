// Stand-in for TapTap login (a sign-in service): signs in a new account and keeps it until logout.
package com.taptap.sdk.login

import android.app.Activity
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import java.util.UUID

object TapTapLogin {
    private var current: TapTapAccount? = null

    /** Set by a test: the next login is cancelled, or fails with nextFailure. */
    var cancelNext = false
    var nextFailure: TapTapException? = null

    fun getCurrentTapAccount(): TapTapAccount? = current

    fun loginWithScopes(activity: Activity, scopes: Array<String>, callback: TapTapCallback<TapTapAccount>) {
        val cancel = cancelNext
        val failure = nextFailure
        cancelNext = false
        nextFailure = null
        when {
            cancel -> callback.onCancel()
            failure != null -> callback.onFail(failure)
            else -> {
                val token = AccessToken(UUID.randomUUID().toString(), UUID.randomUUID().toString())
                val account = TapTapAccount(UUID.randomUUID().toString(), token)
                current = account
                callback.onSuccess(account)
            }
        }
    }

    fun logout() {
        current = null
    }
}

class TapTapAccount(val openId: String, val accessToken: AccessToken)

class AccessToken(val kid: String, val macKey: String)
