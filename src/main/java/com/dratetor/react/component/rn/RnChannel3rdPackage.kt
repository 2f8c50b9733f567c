package com.dratetor.react.component.rn

import android.os.Handler
import android.os.Looper
import com.dratetor.react.component.RnTapTapComponent
import com.dratetor.router.pool.ComponentPool
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

/**
 * The channel3rd bundle's native side: its module signs the player in and out through the TapTap channel.
 */
class RnChannel3rdPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(RnChannel3rdModule(reactContext))
}

class RnChannel3rdModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    override fun getName(): String = "channel3rd"

    @ReactMethod
    fun login() {
        onChannel { it.login() }
    }

    @ReactMethod
    fun logout() {
        onChannel { it.logout() }
    }

    // JS calls native modules off the main thread; the login dialog needs the main thread.
    private fun onChannel(action: (RnTapTapComponent) -> Unit) {
        val channel = ComponentPool.getInstance()
            .getComponent(RnTapTapComponent::class.java.canonicalName) as? RnTapTapComponent ?: return
        Handler(Looper.getMainLooper()).post { action(channel) }
    }
}
