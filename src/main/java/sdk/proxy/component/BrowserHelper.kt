/*
 * Builds a data-station URL by appending the player's fields, then the identity flag, frame data,
 * config path and language, as query parameters, and opens it through FTWebviewHelper. initBrowser
 * stores the same fields, so a later openBrowser call given a null or empty field falls back to
 * the stored value. destroy drops the stored fields and closes any page that is open.
 */
package sdk.proxy.component

import android.app.Activity
import android.net.Uri
import com.dratetor.router.internal.Debugger
import com.dratetor.router.model.AccountInfo
import com.dratetor.router.model.ProjectInfo
import com.dratetor.router.model.RoleInfo
import com.obbedex.common.webview.FTWebviewHelper

/**
 * The data-station pages: each opens in the SDK's web view with the player's data and the
 * language as query parameters; what initBrowser kept fills the values a page is not given.
 */
object BrowserHelper {
    private var kept: Map<String, String?> = emptyMap()
    private var language = ""

    fun initBrowser(
        activity: Activity?, headUrl: String?, sex: String?,
        accountInfo: AccountInfo?, projectInfo: ProjectInfo?, roleInfo: RoleInfo?
    ) {
        // Replaces the whole stored map, so a field passed as null here has nothing to fall back
        // on later.
        kept = playerData(headUrl, sex, accountInfo, projectInfo, roleInfo)
    }

    /** Opens in the game's current orientation, without theme colour; back steps through the page. */
    fun openBrowser(
        activity: Activity?, headUrl: String?, sex: String?, openUrl: String?, isCheckIdentity: String?,
        frameData: String?, configPath: String?,
        accountInfo: AccountInfo?, projectInfo: ProjectInfo?, roleInfo: RoleInfo?
    ) {
        val activity = activity ?: return
        val builder = Uri.parse(openUrl.orEmpty()).buildUpon()
        for ((key, value) in playerData(headUrl, sex, accountInfo, projectInfo, roleInfo)) {
            // For example, headUrl empty here but stored as "h.png" gives headurl=h.png; if both
            // are missing, the parameter is still appended with an empty value.
            builder.appendQueryParameter(key, if (value.isNullOrEmpty()) kept[key].orEmpty() else value)
        }
        val url = builder.appendQueryParameter("isCheckIdentity", isCheckIdentity)
            .appendQueryParameter("frameData", frameData)
            .appendQueryParameter("configPath", configPath)
            .appendQueryParameter("language", language)
            .build().toString()
        // An empty theme colour fails to parse, so the page keeps the web view's own background;
        // passing the current orientation leaves the screen as it is.
        FTWebviewHelper.openWebview(activity, url, activity.requestedOrientation, "", true) {
            Debugger.debug("data station page closed")
        }
    }

    fun destroy() {
        kept = emptyMap()
        FTWebviewHelper.closeWebview()
    }

    fun setLanguage(language: String) {
        this.language = language
    }

    private fun playerData(
        headUrl: String?, sex: String?, account: AccountInfo?, project: ProjectInfo?, role: RoleInfo?
    ) = linkedMapOf(
        "headurl" to headUrl, "sex" to sex, "passport" to account?.passport, "rzType" to account?.rzType,
        "appTitle" to project?.appTitle, "roleId" to role?.roleId, "roleName" to role?.roleName,
        "serverId" to role?.serverId
    )
}
