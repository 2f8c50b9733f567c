/*
 * Robolectric tests for the TapTap channel component, called through the Router by function name
 * and checked against the messages recorded on UnityPlayer. Before each test, the TapTap login and
 * compliance state that the tests steer is reset: the next cancel, the next failure, the next
 * compliance code and the age range. The Router is then started on a fresh activity, and a service
 * component that counts finished logouts is registered. Login goes through the channel's dialog,
 * whose TapTap button has to be clicked. The tests check the certification and login answers,
 * logout, the exit confirmation, the login dialog's window and the CodePush file layout.
 */
package com.dratetor.react.component

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.os.Process
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.WindowManager
import com.alibaba.fastjson.JSON
import com.dratetor.react.component.rn.RnChannel3rdModule
import com.dratetor.react.component.utils.LoginPageDialog
import com.dratetor.router.Router
import com.dratetor.router.component.ServiceComponent
import com.dratetor.router.pool.ComponentPool
import com.dratetor.router.protocol.function.react.ReactHelperProtocol
import com.facebook.react.ReactInstanceManager
import com.obbedex.channel.taptap.R
import com.taptap.sdk.compliance.TapTapCompliance
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.login.TapTapLogin
import com.unity3d.player.UnityPlayer
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import sdk.proxy.component.CodePushContext
import sdk.proxy.component.model.PackageInfo

@RunWith(RobolectricTestRunner::class)
class RnTapTapComponentTest {
    private val taptap = "com.dratetor.react.component.RnTapTapComponent"
    private lateinit var activity: Activity
    private var logouts = 0

    @Before
    fun start() {
        TapTapLogin.logout()
        TapTapLogin.cancelNext = false
        TapTapLogin.nextFailure = null
        TapTapCompliance.callbacks.clear()
        TapTapCompliance.nextCode = null
        TapTapCompliance.ageRange = 18
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        Router.getInstance().start(activity)
        ComponentPool.getInstance().register(object : ServiceComponent() {
            // Counts finished SDK logouts; checked after an explicit logout and after the
            // compliance codes that force one.
            override fun sdkLogoutFinish() { logouts++ }
        })
        // Cleared after start, so the answers sent while starting are not counted.
        UnityPlayer.MESSAGES.clear()
    }

    private fun call(function: String, json: String = "{}") = Router.getInstance().call(taptap, function, json)
    private fun unity() = UnityPlayer.MESSAGES.map { JSON.parseObject(it[2]) }
    private fun functions() = unity().map { it.getString("function") }
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Clicks TapTap in the login dialog, which must be showing, and sees it close. */
    private fun clickTapTap() {
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The click has to close the dialog, so a later call finds the next dialog rather than
        // this one.
        dialog.findViewById<View>(R.id.login_taptap)!!.performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun initHandsTheClientToTapTapAndTellsUnity() {
        // p1 and p2 carry the client id and the client token.
        call("init", """{"p1":"client-7","p2":"token-7"}""")
        assertEquals("client-7" to "token-7", TapTapSdk.options!!.let { it.clientId to it.clientToken })
        assertEquals(listOf("initFinish"), functions())
        assertEquals(1, unity()[0].getIntValue("status"))
    }

    @Test
    fun loginThroughTheDialogThenWithTheCurrentAccountByAge() {
        call("login")
        clickTapTap()
        val token = TapTapLogin.getCurrentTapAccount()!!.accessToken
        // The certification answer arrives before the login answer.
        assertEquals(listOf("certAuth", "login"), functions())
        assertEquals("ADULT", unity()[0].getJSONObject("data").getString("authStatus"))
        // The passport and password are the access token's macKey and kid; an age range of 18
        // gives ADULT with rzType 1.
        assertEquals(mapOf("rzType" to "1", "passport" to token.macKey, "password" to token.kid),
            unity()[1].getJSONObject("data"))

        UnityPlayer.MESSAGES.clear()
        TapTapCompliance.ageRange = 16
        val shown = ShadowDialog.getShownDialogs().size
        call("login")
        // With an account already logged in, login opens no dialog, and an age range of 16 gives
        // NONAGE with rzType 2.
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
        assertEquals("NONAGE", unity()[0].getJSONObject("data").getString("authStatus"))
        assertEquals(mapOf("rzType" to "2", "passport" to token.macKey, "password" to token.kid),
            unity()[1].getJSONObject("data"))
    }

    @Test
    fun cancelledOrFailedLoginGivesLoginWithItsMessage() {
        TapTapLogin.cancelNext = true
        call("login")
        clickTapTap()
        TapTapLogin.nextFailure = TapTapException("network down")
        call("login")
        clickTapTap()
        // Neither a cancel nor a failure gives a certAuth answer; both give a login with status 0
        // and their own message.
        assertEquals(listOf("login", "login"), functions())
        assertEquals(listOf(0, 0), unity().map { it.getIntValue("status") })
        assertEquals(listOf("取消登录", "network down"), unity().map { it.getString("msg") })
    }

    @Test
    fun complianceLogoutCodesLogOutAndTheBundlesNextLoginIsHeard() {
        val helper = ComponentPool.getInstance().getComponent(ReactHelperProtocol::class.java.canonicalName) as ReactHelperProtocol
        // The bundle's channel3rd module is found by its name among the native modules.
        val channel3rd = (helper.reactInstanceManager as ReactInstanceManager).currentReactContext!!
            .nativeModules.first { it.name == "channel3rd" } as RnChannel3rdModule
        call("login")
        clickTapTap()
        for (code in listOf(1000, 1001)) {
            UnityPlayer.MESSAGES.clear()
            logouts = 0
            // The compliance check run during this login answers with the code, and each of 1000
            // and 1001 clears the account, sends one logout and finishes one logout.
            TapTapCompliance.nextCode = code
            call("login")
            assertNull(TapTapLogin.getCurrentTapAccount())
            assertEquals(listOf("logout"), functions())
            assertEquals(1, logouts)

            channel3rd.login()
            // The bundle's login reaches the dialog through the main looper, so the looper is
            // idled before clicking.
            idle()
            clickTapTap()
            assertEquals(listOf("logout", "certAuth", "login"), functions())
            // The new login succeeds with status 1, after the logout and certAuth messages.
            assertEquals(1, unity()[2].getIntValue("status"))
        }
    }

    @Test
    fun logoutThenExitGameOnlyOnTheConfirmButton() {
        call("login")
        clickTapTap()
        UnityPlayer.MESSAGES.clear()
        call("logout")
        assertNull(TapTapLogin.getCurrentTapAccount())
        assertEquals(listOf("logout"), functions())
        assertEquals(1, logouts)

        call("exitGame")
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The title, message and button labels come from the channel's string resources.
        assertEquals(activity.getString(R.string.exit_title), shadowOf(dialog).title)
        assertEquals(activity.getString(R.string.exit_message), shadowOf(dialog).message)
        val cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(activity.getString(R.string.exit_cancel), cancel.text)
        cancel.performClick()
        idle()
        assertFalse(dialog.isShowing)
        // Cancel closes the dialog but leaves compliance running and the activity alive.
        assertTrue(TapTapCompliance.running)
        assertFalse(activity.isFinishing)

        call("exitGame")
        val confirm = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(activity.getString(R.string.exit_confirm), confirm.text)
        confirm.performClick()
        idle()
        // Only confirm stops compliance, finishes the activity and kills the process.
        assertFalse(TapTapCompliance.running)
        assertTrue(activity.isFinishing)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun loginPageDialogIsFullScreenAndItsButtonCallsBack() {
        var logins = 0
        // Built directly with a translucent theme without a title, apart from the component.
        val dialog = LoginPageDialog(activity, android.R.style.Theme_Translucent_NoTitleBar)
        dialog.setLoginTypeCallback(object : LoginPageDialog.LoginTypeCallback {
            override fun login() { logins++ }
        })
        dialog.show()
        val attrs = dialog.window!!.attributes
        // Showing the dialog makes its window match the screen in both directions and sets the
        // full-screen flag.
        assertEquals(MATCH_PARENT to MATCH_PARENT, attrs.width to attrs.height)
        assertTrue(attrs.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
        dialog.findViewById<View>(R.id.login_taptap)!!.performClick()
        assertFalse(dialog.isShowing)
        // One click closes the dialog and calls the login callback exactly once.
        assertEquals(1, logins)
    }

    @Test
    fun codePushContextListsBundlesAndMakesItsFiles() {
        val codePush = CodePushContext(activity)
        // channel3rd is the only bundle listed in the APK.
        assertEquals(listOf("channel3rd"), codePush.apkBundles)
        val version = codePush.getIndexVersionFile()
        assertEquals(File(activity.filesDir, "IndexBundle/indexVersion.txt"), version)
        // Asking for the index version file creates it as a file under files/IndexBundle.
        assertTrue(version.isFile)

        codePush.downloadPackageInfo = PackageInfo().apply {
            decryptedPatchName = "patch.zip"
            encryptedPatchName = "patch.enc"
        }
        val bundles = File(activity.filesDir, "CodePush/CodePushBundles")
        // The patch files take their names from the download package info and sit in
        // CodePush/CodePushBundles, a directory that exists once they have been asked for.
        assertEquals(File(bundles, "patch.zip"), codePush.getCodePushPatchDecryptedFile())
        assertEquals(File(bundles, "patch.enc"), codePush.getCodePushPatchEncryptedFile())
        assertTrue(bundles.isDirectory)
    }
}
