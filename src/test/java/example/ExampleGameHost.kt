/*
 * Runs the SDK as a host would: it starts the router on a Robolectric Activity and reads the
 * battery level before and after a broadcast. It then makes a failing call and a store-then-read
 * pair, drives the Activity lifecycle and prints every message recorded for Unity.
 */
package example

import android.app.Activity
import android.content.Intent
import android.os.BatteryManager
import com.dratetor.router.Router
import com.unity3d.player.UnityPlayer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * Stand-in for the game (the host): starts the SDK on its Activity under Robolectric, makes a few
 * calls by name and prints what Unity received. Run by the README's start command only.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleGameHost {
    @Test
    fun runTheGame() {
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val router = Router.getInstance()
        router.start(controller.get())

        val battery = "com.dratetor.react.component.battery.kt.BatteryComponent"
        println("getBatteryLevel -> " + router.call(battery, "getBatteryLevel", "{}"))
        controller.get().sendBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 100))
        // Idling the main looper delivers the broadcast, so the second query sees level 42 of
        // scale 100.
        ShadowLooper.idleMainLooper()
        println("getBatteryLevel -> " + router.call(battery, "getBatteryLevel", "{}"))
        val disk = "sdk.proxy.protocol.DiskToolProtocol"
        // An unknown function returns null and leaves a failure message among those printed.
        router.call(disk, "noSuchFunction", "{}")
        val general = "com.dratetor.react.component.GeneralComponent"
        for (op in listOf("setData", "getData")) router.call(general, "doPersistentData", """{"opreation":"$op","keyStr":"level","valueStr":"12"}""")

        router.onResume()
        router.onDestroy()
        println("Unity received:")
        UnityPlayer.MESSAGES.forEach { println("  " + it.joinToString(" | ")) }
    }
}
