/*
 * Robolectric tests that call GeneralComponent through the Router by function name with a JSON
 * argument. They check what reaches the game in the messages recorded on UnityPlayer, and what
 * reaches the RN bundle in the events recorded on DeviceEventManagerModule. Before each test,
 * those records and the recorded screen-capture results are cleared and the Router starts on a
 * fresh activity. Some tests call the RN native module directly, after finding it by name in the
 * current React context. The cases cover permission and settings flows, links, stored values,
 * screen capture and network pings.
 */
package com.dratetor.react.component

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.READ_MEDIA_IMAGES
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.ContentUris
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.Uri
import android.os.Process
import android.provider.MediaStore
import android.provider.Settings
import android.util.Base64
import android.view.ViewGroup
import android.webkit.WebView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.dratetor.router.Router
import com.dratetor.router.pool.ComponentPool
import com.dratetor.router.protocol.function.react.ReactHelperProtocol
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.unity3d.player.UnityPlayer
import org.bojoy.foundation.BJMFoundationHelpler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowProcess
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class GeneralComponentTest {
    private val general = GeneralComponent::class.java.name
    private lateinit var activity: Activity

    @Before
    fun start() {
        UnityPlayer.MESSAGES.clear()
        DeviceEventManagerModule.EVENTS.clear()
        BJMFoundationHelpler.SCREEN_CAPTURES.clear()
        startOn(Robolectric.buildActivity(Activity::class.java).setup().get())
    }

    /**
     * Also used in the middle of a test to simulate a fresh launch with an intent; the Router is
     * started again on each new activity.
     */
    private fun startOn(activity: Activity) {
        this.activity = activity
        Router.getInstance().start(activity)
    }

    private fun call(function: String, json: String = "{}") = Router.getInstance().call(general, function, json)
    // Answers to this test's calls; the channel's init answer at each start is left out.
    private fun unity() = UnityPlayer.MESSAGES.map { JSON.parseObject(it[2]) }.filter { it.getString("function") != "initFinish" }
    /**
     * Pairs of event name and payload, in the order they were emitted.
     */
    private fun rn() = DeviceEventManagerModule.EVENTS.map { it[0] to it[1] }

    /** The module as the RN bundle sees it, by its name. */
    private fun module(): GeneralPackage.GeneralModule {
        // Reaches the React instance through the helper component in the pool; single fails the
        // test if no module, or more than one, has the name.
        val helper = ComponentPool.getInstance().getComponent(ReactHelperProtocol::class.java.canonicalName!!)
        val manager = (helper as ReactHelperProtocol).reactInstanceManager as ReactInstanceManager
        return manager.currentReactContext!!.nativeModules.single { it.name == "GeneralComponent" } as GeneralPackage.GeneralModule
    }

    @Test
    fun requestPermissionFromRnOnAndroid13AndItsThreeAnswers() {
        val rn = module()
        rn.requestPermission(ReadableArray(WRITE_EXTERNAL_STORAGE))
        val answer = { result: Int -> Router.getInstance().onRequestPermissionsResult(
            GeneralComponent.REQUEST_CODE, arrayOf(READ_MEDIA_IMAGES), intArrayOf(result)) }
        for ((result, rational) in listOf(PERMISSION_GRANTED to false, PERMISSION_DENIED to false, PERMISSION_DENIED to true)) {
            rn.requestPermission(ReadableArray(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE))
            val asked = shadowOf(activity).lastRequestedPermission
            // Both storage permissions become the single media-images permission at this SDK
            // level, as the recorded request shows.
            assertEquals(listOf(READ_MEDIA_IMAGES), asked.requestedPermissions.toList())
            assertEquals(GeneralComponent.REQUEST_CODE, asked.requestCode)
            // While RN runs, another request code's result is not ours.
            Router.getInstance().onRequestPermissionsResult(1, arrayOf(READ_MEDIA_IMAGES), intArrayOf(result))
            // The rationale flag is set before the answer arrives, so the two denials, without and
            // then with a rationale, can be told apart in the events.
            shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(READ_MEDIA_IMAGES, rational)
            answer(result)
        }
        answer(PERMISSION_GRANTED) // no request open: nothing
        shadowOf(activity.application).grantPermissions(READ_MEDIA_IMAGES)
        // The permission is already granted, so this request is expected to give the final 0
        // without any answer being passed in.
        rn.requestPermission(ReadableArray(READ_EXTERNAL_STORAGE))
        assertEquals(listOf(0, 0, 1, 2, 0).map { "sdk_permission_event" to it }, rn())
    }

    @Test
    fun goAppDetailPageFromRnThenEvent3OnceOnResume() {
        module().goAppDetailPage()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.action)
        // The settings page opens for this app's own package, addressed by a package: URI.
        assertEquals(Uri.fromParts("package", activity.packageName, null), started.data)
        Router.getInstance().onResume()
        // Two resumes give only one event 3, so the return from the settings page is reported
        // once.
        Router.getInstance().onResume()
        assertEquals(listOf("sdk_permission_event" to 3), rn())
    }

    @Test
    fun openBrowserShowsUrlAndClosingTellsTheGame() {
        // Orientation and canBackKey arrive as strings inside the JSON.
        call("openBrowser", """{"openUrl":"https://example.com/a","orientation":"1","themeColor":"#101010","canBackKey":"1"}""")
        val dialog = ShadowDialog.getLatestDialog()
        // The page's WebView is found as the first child of the dialog's content frame.
        val web = dialog.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
        assertEquals("https://example.com/a", shadowOf(web).lastLoadedUrl)
        dialog.dismiss()
        // The dialog runs its dismiss listener through a main-looper message, so the looper is
        // idled before the game's messages are read.
        ShadowLooper.idleMainLooper()
        // Two messages come back: the close answer, then one without a function field that carries
        // the close event.
        assertEquals(listOf("doCloseBrowser", null), unity().map { it.getString("function") })
        assertEquals("event_sdk_close_browser", unity()[1].getString("event"))
    }

    @Test
    fun simulatorLaunchLinkCheckAndExit() {
        // The default Robolectric build is answered with status 0, and the generic emulator
        // fingerprint set next with status 1.
        call("doSimulator")
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11")
        call("doSimulator")
        // doLaunchApp sends nothing to the game, as the count of four answers shows; only the
        // started intent is checked.
        call("doLaunchApp", """{"launchUrl":"other://open?id=7"}""")
        assertEquals(Uri.parse("other://open?id=7"), shadowOf(activity).nextStartedActivity.data)

        val link = """{"appLinks":"other://open"}"""
        // No activity handles the scheme yet, so canOpen comes back as "0".
        call("doCheckLinkCanOpenApp", link)
        val app = ComponentName("com.other", "com.other.Main")
        shadowOf(activity.packageManager).addActivityIfNotPresent(app)
        // The DEFAULT category is needed for an implicit VIEW intent to resolve to this activity,
        // after which canOpen is "1".
        shadowOf(activity.packageManager).addIntentFilterForActivity(app, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("other") })
        call("doCheckLinkCanOpenApp", link)
        val answers = unity()
        assertEquals(listOf(0, 1), answers.take(2).map { it.getIntValue("status") })
        assertEquals(listOf("0", "1"), answers.drop(2).map { it.getJSONObject("data").getString("canOpen") })

        call("doExitApp")
        // Exiting both finishes the activity and kills the app's own process.
        assertTrue(activity.isFinishing)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun persistentDataSetThenGetAndUnsetKey() {
        call("doPersistentData", """{"opreation":"setData","keyStr":"level","valueStr":"12"}""")
        call("doPersistentData", """{"opreation":"getData","keyStr":"level"}""")
        // A key that was never set reads back as an empty string, not null.
        call("doPersistentData", """{"opreation":"getData","keyStr":"never"}""")
        assertEquals(listOf("12", ""), unity().map { it.getJSONObject("data").getString("backValue") })
    }

    @Test
    fun webToGameLinkFromStartNewIntentOrClipboard() {
        call("doGetFtJumpAppParams")
        // The jump value is the Base64 of a whole query string; a%20b is expected to decode to "a
        // b", and the pair bad=x=y to be dropped.
        val query = Base64.encodeToString("room=12&name=a%20b&bad=x=y".toByteArray(), Base64.NO_WRAP)
        val link = Uri.parse("game://web_to_game").buildUpon().appendQueryParameter("ftJumpApp", query).build()
        // A new activity started by the link simulates a cold start from a web page.
        startOn(Robolectric.buildActivity(Activity::class.java, Intent(Intent.ACTION_VIEW, link)).setup().get())
        call("doGetFtJumpAppParams")

        activity.getSystemService(ClipboardManager::class.java)!!.setPrimaryClip(ClipData.newPlainText("", "from=clip"))
        // An empty ftJumpApp on a new intent falls back to the clipboard text, which gives
        // from=clip.
        Router.getInstance().onNewIntent(Intent(Intent.ACTION_VIEW, Uri.parse("game://web_to_game?ftJumpApp=")))
        call("doGetFtJumpAppParams")
        // A jump value that is not Base64 is dropped, and the start goes on.
        startOn(Robolectric.buildActivity(Activity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("game://web_to_game?ftJumpApp=x"))).setup().get())
        call("doGetFtJumpAppParams")
        val data = unity().map { it.get("data") }
        // With no parameters the data is an empty string rather than an empty map, both before any
        // link and after a value that is not Base64.
        assertEquals(listOf("", mapOf("room" to "12", "name" to "a b"), mapOf("from" to "clip"), ""), data)
    }

    @Test
    fun screenCaptureLandsInGalleryUnderAppTitleOrFails() {
        // Three known bytes, so the copy into the gallery can be compared exactly.
        val shot = File(activity.cacheDir, "shot.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val gallery = ByteArrayOutputStream()
        val resolver = shadowOf(activity.contentResolver)
        // The gallery write is caught by registering an output stream at the URI the first image
        // insert is expected to get.
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), gallery)
        call("doScreenCapture", JSONObject(mapOf("url" to shot.path)).toString())
        // A missing file fails with status 0 and a false capture result, and adds no gallery row,
        // since single allows just one insert.
        call("doScreenCapture", """{"url":"/no/such.png"}""")

        val row = resolver.insertStatements.single().contentValues
        // The image is saved under DCIM, in a folder named after the app's label.
        assertEquals("DCIM/" + activity.getString(activity.applicationInfo.labelRes), row.getAsString(MediaStore.Images.Media.RELATIVE_PATH))
        assertEquals("shot.png", row.getAsString(MediaStore.Images.Media.DISPLAY_NAME))
        assertEquals(listOf<Byte>(1, 2, 3), gallery.toByteArray().toList())
        assertEquals(listOf(1, 0), unity().map { it.getIntValue("status") })
        assertEquals(listOf(true, false), BJMFoundationHelpler.SCREEN_CAPTURES)
    }

    @Test
    fun tcpPingHistogramOfLocalServerAndEmptyDomain() {
        // An empty domain sends the game no answer, since only one message is expected at the end.
        call("doTcpPingExt", """{"domain":"","port":"1"}""")
        // A backlog of 10 lets the three connects complete without the server ever accepting them.
        ServerSocket(0, 10, InetAddress.getByName("127.0.0.1")).use { server ->
            call("doTcpPingExt", """{"domain":"127.0.0.1","port":"${server.localPort}","count":"3","timeout":"1000","interval":"10"}""")
            val until = System.currentTimeMillis() + 10_000
            // The ping answers from another thread, so the test polls for up to 10 s while the
            // server is still listening.
            while (unity().isEmpty() && System.currentTimeMillis() < until) Thread.sleep(20)
        }
        val result = unity().single().getJSONObject("data").getJSONObject("result")
        // The answer carries a histogram instead of raw round-trip times: 20 buckets whose counts
        // add up to the three pings.
        assertFalse(result.containsKey("rtts"))
        val pingTimes = result.getJSONArray("pingTimes").map { (it as Number).toInt() }
        assertEquals(20, pingTimes.size)
        assertEquals(3, pingTimes.sum())
    }

    @Test
    fun uploadFileParamsReachRnAsMap() {
        // The upload is passed on to RN as thirdChannelSendEvent, with its JSON turned into a map
        // in which size stays a number.
        call("doUploadFile", """{"path":"/sdcard/a.log","size":3}""")
        val (name, data) = rn().single()
        assertEquals("thirdChannelSendEvent", name)
        val map = (data as WritableMap).toHashMap()
        assertEquals("doUploadFile", map["eventName"])
        assertEquals(mapOf("path" to "/sdcard/a.log", "size" to 3), (map["eventData"] as WritableMap).toHashMap())
    }
}
