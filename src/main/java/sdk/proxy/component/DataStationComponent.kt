/*
 * Passes parameter values to BrowserHelper. Starting and opening both send the head url and sex,
 * along with the account, project and role info from the base component. Opening also sends the
 * target url and config keys, and logout tears the helper down.
 */
package sdk.proxy.component

import com.dratetor.router.component.ExtendServiceComponent
import com.dratetor.router.utils.Params

class DataStationComponent: ExtendServiceComponent() {

    /**
     * Runs the base logout handling first, then destroys the helper, so logout always ends with
     * BrowserHelper.destroy.
     */
    override fun sdkLogoutFinish() {
        super.sdkLogoutFinish()
        stopDataStationAuth()
    }

    fun startDataStationAuth(params: Params) {
        BrowserHelper.initBrowser(
            activity,
            params.getString("headurl"),
            params.getString("sex"),
            accountInfo(),
            projectInfo(),
            roleInfo()
        )
    }

    fun stopDataStationAuth() {
        BrowserHelper.destroy()
    }

    fun openHwyBrowser(params: Params) {
        BrowserHelper.openBrowser(
            activity,
            params.getString("headurl"),
            params.getString("sex"),
            params.getString("openurl"),
            params.getString("isCheckIdentity"),
            params.getString("frameData"),
            params.getString("configPath"),
            accountInfo(),
            projectInfo(),
            roleInfo()
        )
    }

    fun setLanguage(params: Params) {
        val language = params.getString("language", "game_language")
        BrowserHelper.setLanguage(language)
    }
}
