/*
 * Checks the pages the data station component opens: each call opens a dialog whose WebView loads
 * the openurl with the component's values appended as query parameters. Player data from
 * startDataStationAuth, account fields from login and the language from setLanguage are kept
 * across calls until stopDataStationAuth or a logout clears them.
 */
package sdk.proxy.component

import android.app.Activity
import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebView
import com.dratetor.router.Router
import com.dratetor.router.internal.EventManage
import com.dratetor.router.model.ChannelInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class DataStationComponentTest {
    private val station = "sdk.proxy.component.DataStationComponent"

    @Before
    fun start() {
        Router.getInstance().start(Robolectric.buildActivity(Activity::class.java).setup().get())
    }

    /** The page and the kept data are static: leave neither to the next test. */
    @After
    fun stop() {
        call("stopDataStationAuth")
        ShadowLooper.idleMainLooper()
    }

    private fun call(fn: String, json: String = "{}") = Router.getInstance().call(station, fn, json)

    /** Opens a page and gives the query parameters it was handed. */
    private fun open(json: String = """{"openurl":"https://station.test/p?x=1"}"""): Map<String, String> {
        call("openHwyBrowser", json)
        // The WebView is the first child of the latest dialog's content view, and its shadow
        // records the URL it loaded.
        val content = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content)!!
        val uri = Uri.parse(shadowOf(content.getChildAt(0) as WebView).lastLoadedUrl)
        assertEquals("https://station.test/p", uri.buildUpon().clearQuery().build().toString())
        return uri.queryParameterNames.associateWith { uri.getQueryParameter(it)!! }
    }

    @Test
    fun openHwyBrowserHandsThePageItsValuesAccountAndLanguage() {
        EventManage.getInstance().login(ChannelInfo().apply { rzType = "1"; passport = "p7" })
        call("setLanguage", """{"language":"fr"}""")
        val page = open("""{"openurl":"https://station.test/p?x=1","headurl":"h.png","sex":"2","isCheckIdentity":"1",
            "frameData":"f","configPath":"/c"}""")
        // Apart from the four excluded keys, every parameter is checked, including the page's own
        // x=1.
        assertEquals(mapOf("x" to "1", "headurl" to "h.png", "sex" to "2", "passport" to "p7", "rzType" to "1",
            "isCheckIdentity" to "1", "frameData" to "f", "configPath" to "/c", "language" to "fr"),
            page.filterKeys { it !in setOf("appTitle", "roleId", "roleName", "serverId") })

        // setLanguage with no language falls back to game_language.
        call("setLanguage")
        assertEquals("game_language", open()["language"])
    }

    @Test
    fun startKeepsPlayerDataForLaterPagesAndStopDropsItAndClosesThePage() {
        call("startDataStationAuth", """{"headurl":"h.png","sex":"1"}""")
        assertEquals(listOf("h.png", "1"), open().let { listOf(it["headurl"], it["sex"]) })
        // A sex passed with the page takes over from the kept one.
        assertEquals("2", open("""{"openurl":"https://station.test/p","sex":"2"}""")["sex"])

        call("stopDataStationAuth")
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // Once dropped, headurl and sex are still sent, but empty.
        assertEquals(listOf("", ""), open().let { listOf(it["headurl"], it["sex"]) })
    }

    @Test
    fun logoutAfterStartDropsKeptData() {
        call("startDataStationAuth", """{"headurl":"h.png","sex":"1"}""")
        EventManage.getInstance().logout()
        // Logout clears the kept player data just as stop does.
        assertEquals(listOf("", ""), open().let { listOf(it["headurl"], it["sex"]) })
    }
}
