/*
 * Connects the TapTap SDK to the game's channel events for login, logout and exit. The actual
 * login result comes from the compliance callback that `init` registers, not from the login call
 * itself. `login` either shows a dialog whose button calls `taptapLogin`, or reuses the stored
 * account. Either way `TapTapCompliance.startup` runs, and its result code 500 builds a
 * `ChannelInfo` and reports it to `EventManage`. Cancel and failure are reported straight from
 * `taptapLogin`, while `exitGame` asks for confirmation before shutting compliance and the game
 * down.
 */
package com.dratetor.react.component

import android.widget.ImageView
import com.obbedex.channel.taptap.R
import com.obbedex.ft_tipsdialog.FTDialogUtil
import com.obbedex.ft_tipsdialog.FtExtendDialog
import com.obbedex.ft_tipsdialog.TipsDialogUtil
import com.dratetor.react.component.rn.RnChannel3rdPackage
import com.dratetor.router.component.ChannelServiceComponent
import com.dratetor.router.internal.Debugger
import com.dratetor.router.internal.EventManage
import com.dratetor.router.model.AuthStatus
import com.dratetor.router.model.ChannelInfo
import com.dratetor.router.pool.ProxyPool
import com.dratetor.router.protocol.function.react.ReactBundleProtocol
import com.dratetor.router.utils.Params
import com.dratetor.router.helper.ToolHelper
import com.taptap.sdk.compliance.TapTapCompliance
import com.taptap.sdk.compliance.TapTapComplianceCallback
import com.taptap.sdk.compliance.option.TapTapComplianceOptions
import com.taptap.sdk.core.TapTapLanguage
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.core.TapTapSdkOptions
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.login.TapTapAccount
import com.taptap.sdk.login.TapTapLogin

class RnTapTapComponent : ChannelServiceComponent(), ReactBundleProtocol {
    /**
     * Kept as a field so the click listener inside the dialog can dismiss it; each `showLoginPage`
     * call replaces it.
     */
    private var loginDialog: FtExtendDialog? = null
    private var channelInfo: ChannelInfo = ChannelInfo()

    override fun init(params: Params) {
        // Both credentials come from the `Params` keys "p1" and "p2" and go unchanged into
        // `TapTapSdkOptions`.
        val clientId = params.getString("p1")
        val clientToken = params.getString("p2")
        Debugger.info("taptap clientId:$clientId, clienttoken:$clientToken")
        val tapTapSdkOptions = TapTapSdkOptions(
            clientId,
            clientToken,
            0,
            language = TapTapLanguage.ZH_HANS
        )

        val tapTapComplianceOptions = TapTapComplianceOptions(true, true)
        TapTapSdk.init(context, tapTapSdkOptions, tapTapComplianceOptions)
        // The callback is registered on every `init` call. Both login paths, `login` and
        // `taptapLogin`, end in `TapTapCompliance.startup`, whose result arrives here.
        TapTapCompliance.registerComplianceCallback(object : TapTapComplianceCallback {
            /**
             * 实名回调。
             *
             * @param code  结果码
             * @param extra 额外信息
             */
            override fun onComplianceResult(code: Int, extra: Map<String, Any>?) {
                Debugger.info("实名回调：$code,extra:$extra");

                // Codes not listed are only logged by the line above.
                when (code) {
                    500 -> {
                        Debugger.info("登录成功：")
                        val channel = ChannelInfo().apply {
                            // 实名类型：1 成年；2 未成年
                            rzType = if (TapTapCompliance.ageRange == 18) {
                                EventManage.getInstance().certAuth(AuthStatus.ADULT)
                                "1"
                            } else {
                                EventManage.getInstance().certAuth(AuthStatus.NONAGE)
                                "2"
                            }
                        }


                        // The token is read after compliance succeeds. If there is no current
                        // account, login is still reported, with `msg` set and `passport` and
                        // `password` left at their defaults.
                        val accessToken = TapTapLogin.getCurrentTapAccount()?.accessToken

                        if (accessToken != null) {
                            channel.passport = accessToken.macKey
                            channel.password = accessToken.kid
                        } else {
                            channel.msg = "currentAccessToken is null"
                        }

                        EventManage.getInstance().login(channel)
                    }

                    1000 -> {
                        // Codes 1000 and 1001 log out; this callback stays registered, so the
                        // next login's 500 still reaches it.
                        logout()

                    }

                    1001 -> {
                        logout()
                    }

                    1030 -> {
                        Debugger.info("taptap 未成年人当前无法进行游戏")
                    }

                    9002 -> {
                        Debugger.info("taptap 关闭实名认证框")
                    }
                }
            }
        })
        // Initialization is reported as finished with `true` right after setup; no failure path is
        // reported from here.
        EventManage.getInstance().initFinish(params,true)
    }

    /**
     * 显示登陆页面
     */
    private fun showLoginPage() {
        Debugger.info("显示登录窗口")
        // The listener starts the SDK login first, then dismisses the dialog and calls
        // `setShow(false)`. The login result therefore arrives after the dialog has closed.
        loginDialog = FTDialogUtil.getInstance().initDialog(activity, R.layout.login_dialog_page,
            { customView -> //初始化view中的组件
                val taptapLoginView: ImageView =
                    customView.findViewById(R.id.login_taptap)

                taptapLoginView.setOnClickListener { //手动调用SDK中的第三方登录
                    taptapLogin()
                    loginDialog?.dismiss()
                    FTDialogUtil.getInstance().setShow(false)
                }
            }, null
        )
        loginDialog?.show()
    }


    /**
     * With no stored account and a null `activity`, nothing is shown and no login event is sent.
     * With an account, the dialog is skipped and compliance is rerun for its `openId`, which
     * reports login through the 500 branch.
     */
    override fun login() {
        Debugger.info("开始调用登录。")
        if (TapTapLogin.getCurrentTapAccount() == null) {
            if (activity != null) {
                showLoginPage()
            }

        } else {
            Debugger.info("已经登录过，无需登录")
            TapTapLogin.getCurrentTapAccount()?.openId?.let {
                TapTapCompliance.startup(activity!!, it)
            }
        }
    }

    fun taptapLogin() {
        val permissions = setOf("public_profile")
        // Only the "public_profile" scope is requested. Cancel and failure report a login whose
        // `ChannelInfo` has only `msg` set. Success reports nothing here and waits for the
        // compliance callback.
        TapTapLogin.loginWithScopes(activity!!, permissions.toTypedArray(), object : TapTapCallback<TapTapAccount> {
            override fun onCancel() {
                Debugger.info("登录取消")
                val channel = ChannelInfo().apply { msg = "取消登录"}
                EventManage.getInstance().login(channel)
            }
            override fun onFail(exception: TapTapException) {
                Debugger.info("登录失败:$exception")
                // If the exception has no message, `toString()` on null gives the text "null".
                val channel = ChannelInfo().apply { msg = exception.message.toString()}
                EventManage.getInstance().login(channel)
            }

            override fun onSuccess(returnData: TapTapAccount) {
                Debugger.info("登录成功:$returnData")
                TapTapCompliance.startup(activity!!, returnData.openId)
            }

        })
    }

    /**
     * Clears the SDK session first, then notifies `EventManage`. Compliance codes 1000 and 1001
     * also arrive here.
     */
    override fun logout() {
        Debugger.info("切换账号")
        TapTapLogin.logout()

        EventManage.getInstance().logout()
    }

    override fun exitGame() {
        // The four dialog texts are looked up by key in `ProxyPool` and passed on unchanged, even
        // when null.
        val title: String? = ProxyPool.getInstance().getString("exit_title")
        val message: String? = ProxyPool.getInstance().getString("exit_message")
        val confirm: String? = ProxyPool.getInstance().getString("exit_confirm")
        val cancel: String? = ProxyPool.getInstance().getString("exit_cancel")
        TipsDialogUtil.getInstance().showBaseDialog(
            context, title, message, confirm, cancel, "DIALOG_SDK_EXIT", true
        )
        TipsDialogUtil.getInstance().setChoiceButton(object :
            TipsDialogUtil.ChoiceButton {
            override fun negativeChoice() {}
            // The game quits on the positive (confirm) button. Compliance exits first, then the game. The
            // negative (cancel) button only closes the dialog.
            override fun postiveChoice() {
                TapTapCompliance.exit()
                ToolHelper.projectTool()!!.exitGame()
            }
        })
    }

    /**
     * The bundle name and the module name are both "channel3rd". `getReactPackage` creates a new
     * package object on every call.
     */
    override fun bundleName(): String {
        return "channel3rd"
    }

    override fun moduleName(): String {
        return "channel3rd"
    }

    override fun getReactPackage(): Any? {
        return RnChannel3rdPackage()
    }

    companion object {
        var isCallLogin: Boolean = false
    }
}
