/*
 * Drives the router end to end under Robolectric: each test starts it on a new Activity and
 * empties UnityPlayer.MESSAGES, then calls components by class name. It checks both the strings
 * returned and the JSON messages recorded for Unity. Battery answers depend on broadcasts
 * delivered through the main looper, account events go through EventManage, and disk figures come
 * from a component fetched from ComponentPool by protocol name.
 */
package com.dratetor.router

import android.app.Activity
import android.content.Intent
import android.os.BatteryManager
import android.os.Environment
import android.os.StatFs
import com.alibaba.fastjson.JSON
import com.dratetor.router.component.ServiceComponent
import com.dratetor.router.internal.EventManage
import com.dratetor.router.model.ChannelInfo
import com.dratetor.router.pool.ComponentPool
import com.unity3d.player.UnityPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowStatFs
import sdk.proxy.protocol.DiskToolProtocol

@RunWith(RobolectricTestRunner::class)
class RouterTest {
    private val battery = "com.dratetor.react.component.battery.kt.BatteryComponent"
    private lateinit var activity: Activity

    @Before
    fun start() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        Router.getInstance().start(activity)
        UnityPlayer.MESSAGES.clear()
    }

    /**
     * Each recorded message keeps its JSON payload at index 2; the tests read function, status,
     * data and msg from it.
     */
    private fun unity() = UnityPlayer.MESSAGES.map { JSON.parseObject(it[2]) }

    private fun sendBattery(level: Int, scale: Int) {
        activity.sendBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale))
        // The receiver runs on the main looper, so without idling it the router would still hold
        // the old level when the test asks.
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
    }

    @Test
    fun batteryLevelByNameBeforeAndAfterBroadcastAndDestroyUnregisters() {
        // No broadcast has arrived yet, so the level reads "0"; after level 3 of scale 4 it reads
        // 75, that is 3 × 100 / 4.
        assertEquals("0", Router.getInstance().call(battery, "getBatteryLevel", "{}"))
        sendBattery(3, 4)
        assertEquals("75", Router.getInstance().call(battery, "getBatteryLevel", "{}"))

        // After onDestroy a level of 1 of 2 would read 50, so keeping 75 shows the receiver was
        // unregistered.
        Router.getInstance().onDestroy()
        sendBattery(1, 2)
        assertEquals("75", Router.getInstance().call(battery, "getBatteryLevel", "{}"))
    }

    @Test
    fun unknownComponentOrFunctionAnswersFailure() {
        // Both misses return null, yet each still posts a message to Unity named after the
        // function asked for, with status 0.
        assertNull(Router.getInstance().call("no.such.Component", "getBatteryLevel", "{}"))
        assertNull(Router.getInstance().call(battery, "noSuchFunction", "{}"))
        assertEquals(listOf("getBatteryLevel", "noSuchFunction"), unity().map { it.getString("function") })
        assertEquals(listOf(0, 0), unity().map { it.getIntValue("status") })
    }

    @Test
    fun accountEventsReachUnityAndLogoutEveryComponent() {
        var logouts = 0
        ComponentPool.getInstance().register(object : ServiceComponent() {
            override fun sdkLogoutFinish() { logouts++ }
        })
        EventManage.getInstance().initFinish(null, true)
        // A login with account fields reports status 1 and passes those fields as data; one
        // carrying only msg reports status 0 with that msg.
        EventManage.getInstance().login(ChannelInfo().apply { rzType = "1"; passport = "mac"; password = "kid" })
        EventManage.getInstance().login(ChannelInfo().apply { msg = "cancelled" })
        EventManage.getInstance().logout()

        val events = unity()
        assertEquals(listOf("initFinish", "login", "login", "logout"), events.map { it.getString("function") })
        assertEquals(listOf(1, 1, 0, 1), events.map { it.getIntValue("status") })
        assertEquals(mapOf("rzType" to "1", "passport" to "mac", "password" to "kid"), events[1].getJSONObject("data"))
        assertEquals("cancelled", events[2].getString("msg"))
        assertEquals(1, logouts)
    }

    @Test
    fun diskFiguresFromThePoolByProtocol() {
        val internal = Environment.getDataDirectory().absolutePath
        val external = Environment.getExternalStorageDirectory().absolutePath
        ShadowStatFs.registerStats(internal, 4000, 1500, 1000)
        ShadowStatFs.registerStats(external, 9000, 3000, 2000)
        val disk = ComponentPool.getInstance().getComponent(DiskToolProtocol::class.java.canonicalName!!) as DiskToolProtocol

        for ((path, isExternal) in listOf(internal to false, external to true)) {
            val stats = StatFs(path)
            val mb = 1024L * 1024
            // Expected sizes come from the same StatFs, as whole megabytes rounded down. Busy
            // space counts free blocks, not available ones, so the internal figures (4000 total,
            // 1500 free, 1000 available) give 2500 busy blocks against 1000 available.
            assertEquals(stats.availableBlocksLong * stats.blockSizeLong / mb, disk.availableSpace(isExternal).toLong())
            assertEquals((stats.blockCountLong - stats.freeBlocksLong) * stats.blockSizeLong / mb, disk.busySpace(isExternal).toLong())
            assertEquals(stats.blockCountLong * stats.blockSizeLong / mb, disk.totalSpace(isExternal).toLong())
        }
    }
}
