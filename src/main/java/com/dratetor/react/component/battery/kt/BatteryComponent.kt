/*
 * Tracks the device battery percentage by listening for `ACTION_BATTERY_CHANGED` broadcasts on the
 * application context. `init` registers the receiver once, guarded by `hasRegisterReceiver`, and
 * `onDestroy` unregisters it and clears the flag, so a later `init` can register again.
 * `getBatteryLevel` returns the last computed percentage as text, which is "0" until the first
 * broadcast arrives.
 */
package com.dratetor.react.component.battery.kt

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import com.dratetor.router.component.ServiceComponent
import com.dratetor.router.internal.Debugger
import com.dratetor.router.utils.Params
import kotlin.math.floor

class BatteryComponent : ServiceComponent() {
    private var batteryPercent: Int = 0
    private var hasRegisterReceiver = false

    override fun init(params: Params) {
        if (hasRegisterReceiver) {
            return
        }

        val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // The form with the `RECEIVER_EXPORTED` flag is used only when both the device and the
        // app's target SDK are API 34 or higher; otherwise the receiver is registered without
        // flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
            application.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
        ) {
            application.registerReceiver(batteryReceiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            application.registerReceiver(batteryReceiver, filter)
        }
        hasRegisterReceiver = true
    }

    fun getBatteryLevel(): String {
        return batteryPercent.toString()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (hasRegisterReceiver) {
            application.unregisterReceiver(batteryReceiver)
            hasRegisterReceiver = false
        }
    }

    private val batteryReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
            val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0)
            // The percentage is rounded down, for example level 1 and scale 3 give 33.33, stored
            // as 33; level 57 and scale 100 give 57.
            batteryPercent = floor(level * 100.0 / scale).toInt()
            Debugger.info("battery level = $batteryPercent")
        }
    }
}
