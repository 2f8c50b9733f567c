/*
 * Bridges a React Native layer and a game host to Android services: runtime permissions, the app
 * settings page, a web view, emulator detection, external links, key-value storage, screenshots
 * saved to the gallery, TCP latency probes and deep-link data. Calls from the game answer through
 * gameProxyTool().callUnity with success or fail events, while permission outcomes and upload
 * requests go to React Native through a ReactHelperProtocol component found in ComponentPool.
 * Permission requests share the easyPermission and newActivity fields, so a request must be made
 * before onRequestPermissionsResult can route its answer. Deep-link data is captured in onCreate
 * or onNewIntent and kept in webToGameJumpData until doGetFtJumpAppParams hands it to the game.
 */
package com.dratetor.react.component

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Base64

import bjm.fastjson.JSON
import bjm.fastjson.JSONObject

import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.jalvivel.foundation.tools.BaseSdkTools
import com.jalvivel.foundation.utils.CheckSimulator
import com.jalvivel.foundation.utils.SpUtil
import com.jalvivel.foundation.utils.ping.TcpPing
import com.obbedex.common.webview.FTWebviewHelper
import com.dratetor.react.component.permission.kt.inAndroid33OrHigher
import com.dratetor.reactnative.RnHelper
import com.dratetor.router.component.ExtendServiceComponent
import com.dratetor.router.helper.ToolHelper
import com.dratetor.router.internal.Debugger
import com.dratetor.router.pool.ComponentPool
import com.dratetor.router.pool.ProxyPool
import com.dratetor.router.protocol.function.react.ReactBundleProtocol
import com.dratetor.router.protocol.function.react.ReactHelperProtocol
import com.dratetor.router.utils.Params
import com.dratetor.sdkpermission.EasyPermission
import com.dratetor.sdkpermission.PermissionResultCallBack

import java.io.UnsupportedEncodingException
import java.net.URLDecoder

import kotlin.reflect.KClass

class GeneralComponent : ExtendServiceComponent(), ReactBundleProtocol {

    /**
     * Shared by requestPermission and doScreenCapture; each request replaces it, so only the
     * latest request's callback receives a result.
     */
    private var easyPermission: EasyPermission? = null
    /**
     * Set once the app details page is opened, so the next onResume can report the return exactly
     * once.
     */
    private var isGoAppDetail = false
    /**
     * Holds the activity of the pending permission request; onRequestPermissionsResult only
     * forwards results while it is set.
     */
    private var newActivity: Activity? = null

    //跳转游戏获取跳转参数
    private var webToGameJumpData: JSONObject? = null


    override fun moduleName(): String {
        return "GeneralComponent"
    }

    override fun bundleName(): String? {
        return null
    }

    override fun getReactPackage(): Any {
        return GeneralPackage()
    }


    fun requestPermission(permissions: Array<String>) {
        activity?.let {
            requestPermission(it, permissions)
        }
    }

    /**
     * Reports through emitEvent: 0 granted, 1 denied, 2 denied with rationale needed. On Android
     * 13+ the storage permissions are rewritten first, e.g. [WRITE_EXTERNAL_STORAGE,
     * READ_EXTERNAL_STORAGE] becomes [READ_MEDIA_IMAGES], and [WRITE_EXTERNAL_STORAGE] alone
     * becomes empty and is reported granted without a system dialog.
     */
    fun requestPermission(activity: Activity, permissions: Array<String>) {
        val permissionList = permissions.toMutableList()
        //android13及以上调整申请的权限
        if (activity.inAndroid33OrHigher()) {
            //移除WRITE_EXTERNAL_STORAGE
            permissionList.remove(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            //READ_EXTERNAL_STORAGE替换为READ_MEDIA_IMAGES
            if (permissionList.remove(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                permissionList.add(Manifest.permission.READ_MEDIA_IMAGES)
            }
            //如果permissionList是空的，直接返回，也表示授权成功
            if (permissionList.isEmpty()) {
                emitEvent(0)
                return
            }
        }

        // Must be set before the request, because the system result comes back through
        // onRequestPermissionsResult, which needs this activity.
        newActivity = activity
        easyPermission = EasyPermission.with(
            activity,
            object : PermissionResultCallBack {
                override fun onBasicPermissionSuccess() {
                    emitEvent(0)
                }

                override fun onBasicPermissionFailed() {
                    emitEvent(1)
                }

                override fun onBasicPermissionFailedNeedRational() {
                    emitEvent(2)
                }
            }
        )
        easyPermission?.requestPermissions(
            activity,
            permissionList.toTypedArray(),
            REQUEST_CODE
        )
    }



    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Whenever the RN SDK is not running, results for any request code are passed on to
        // easyPermission.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // RNSdk正在运行时，只处理本组件请求码的权限回调
        if (BaseSdkTools.getInstance().isRNSdkRunning && requestCode != REQUEST_CODE) {
            return
        }
        newActivity?.let { activity ->
            easyPermission?.handleResult(activity, requestCode, permissions, grantResults)
        }
        // Cleared after one result so a later unrelated callback is not handed to a stale
        // EasyPermission.
        newActivity = null
    }

    fun goAppDetailPage() {
        goAppDetailPage(ProxyPool.getInstance().context as Activity)
    }

    fun goAppDetailPage(activity: Activity) {
        val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", activity.packageName, null)
        intent.data = uri
        activity.startActivity(intent)
        // Flag is set after launching settings; onResume then emits event 3 when the user comes
        // back.
        isGoAppDetail = true
    }

    override fun onResume() {
        if (isGoAppDetail) {
            // Cleared before emitting so later resumes do not repeat event 3.
            isGoAppDetail = false
            emitEvent(3)
        }
    }

    /**
     * Sends PERMISSION_EVENT with the numeric type to React Native; if no ReactHelperProtocol
     * component is registered the event is dropped silently.
     */
    private fun emitEvent(type: Int) {
        val canonicalName = ReactHelperProtocol::class.java.canonicalName
        val reactProtocol =
            ComponentPool.getInstance().getComponent(canonicalName ?: "") as? ReactHelperProtocol
                ?: return
        RnHelper.emitEvent(reactProtocol.getReactInstanceManager() as ReactInstanceManager, PERMISSION_EVENT, type)
    }

    /**
     * A canBackKey of exactly "1" enables going back in the browser; empty or any other value
     * leaves it false. On close, the game gets a doCloseBrowser success event and an
     * event_sdk_close_browser proxy call.
     */
    fun openBrowser(params: Params) {
        val activity = activity ?: return
        var canBackKey = params.getString("canBackKey")
        var isCanBackBrowser = false
        if (canBackKey.isNotEmpty()) {
            isCanBackBrowser = canBackKey == "1"
        }
        FTWebviewHelper.openWebview(
            activity,
            params.getString("openUrl"),
            Integer.parseInt(params.getString("orientation")),
            params.getString("themeColor"),
            isCanBackBrowser,
        ) {
            val gameProxyTool = gameProxyTool() ?: return@openWebview
            var gameCallData = gameProxyTool.createEventWithSuccess(
                "doCloseBrowser",
                "doCloseBrowser"
            ).toString()
            gameProxyTool.callUnity(gameCallData)
            gameProxyTool.onProxyToGame("event_sdk_close_browser", "")
        }
    }

    /**
     * An emulator is reported as a success event and a real device as a fail event, both with
     * empty data.
     */
    fun doSimulator() {
        val isSimulator = CheckSimulator.isSimulator(context)
        val gameProxyTool = gameProxyTool() ?: return
        if (isSimulator) {
            var gameCallData = gameProxyTool.createEventWithSuccess(
                "doSimulator",
                ""
            ).toString()
            gameProxyTool.callUnity(gameCallData)
        } else {
            var gameCallData = gameProxyTool.createEventWithFail(
                "doSimulator",
                ""
            ).toString()
            gameProxyTool.callUnity(gameCallData)
        }
    }

    fun doExitApp() {
        Debugger.debug("doExitApp")
        val projectTool = ToolHelper.projectTool()
        projectTool!!.exitGame()
    }

    /**
     * Any exception, such as an unparsable URL or no app to handle it, is caught and nothing is
     * reported back to the game.
     */
    fun doLaunchApp(params: Params) {
        try {
            val url = params.getString("launchUrl");
            Debugger.debug("doLaunchApp" + "," + "url" + url);
            val intent =  Intent(Intent.ACTION_VIEW, Uri.parse(url))
            activity?.startActivity(intent);
        } catch (e: Exception){

        }
    }

    /**
     * canOpen is "1" only when some activity resolves the view intent; with no current activity
     * the package manager is null and the answer is "0". An exception still replies with a success
     * event carrying canOpen "0".
     */
    fun doCheckLinkCanOpenApp(params: Params) {
        try {
            val appLinks = params.getString("appLinks");
            Debugger.debug("doCheckLinkCanOpenApp" + "," + "appLinks" + appLinks);
            val intent =  Intent(Intent.ACTION_VIEW, Uri.parse(appLinks))
            val packageManager: PackageManager? = activity?.packageManager
            val componentName = packageManager?.let { intent.resolveActivity(it) }
            val canOpen = componentName != null
            val gameProxyTool = gameProxyTool() ?: return
            var jsonObject = JSONObject()
            jsonObject.put("canOpen", if (canOpen) "1" else "0")
            var gameCallData = gameProxyTool.createEventWithSuccess(
                "doCheckLinkCanOpenApp",
                jsonObject,
                ""
            ).toString()
            gameProxyTool.callUnity(gameCallData)
        } catch (e: Exception){
            val gameProxyTool = gameProxyTool() ?: return
            var jsonObject = JSONObject()
            jsonObject.put("canOpen", "0")
            var gameCallData = gameProxyTool.createEventWithSuccess(
                "doCheckLinkCanOpenApp",
                jsonObject,
                ""
            ).toString()
            gameProxyTool.callUnity(gameCallData)
        }
    }

    /**
     * With no current activity nothing happens and no reply is sent, for either operation.
     */
    fun doPersistentData(params: Params) {

        val activity = activity ?: return

        // The key "opreation" is read as spelled; values other than getData and setData are
        // ignored.
        when (params.getString("opreation")) {
            "getData" -> {
                val gameProxyTool = gameProxyTool() ?: return
                var jsonObject = JSONObject()
                // A key that was never stored returns the empty-string default.
                jsonObject.put("backValue", SpUtil.getStringValue(activity, params.getString("keyStr"), ""))
                val gameCallData = gameProxyTool.createEventWithSuccess(
                    "doPersistentData",
                    jsonObject,
                    ""
                ).toString()
                gameProxyTool.callUnity(gameCallData)
            }
            "setData" -> {
                // setData writes without sending any reply to the game.
                SpUtil.setStringValue(activity, params.getString("keyStr"), params.getString("valueStr"))
            }
        }
    }

    fun doGetFtJumpAppParams(params: Params) {
        val gameProxyTool = gameProxyTool() ?: return

        // When no jump data was captured, or it has no entries, an empty string is sent as the
        // event data instead of a JSON object.
        val jumpDataValue = if (webToGameJumpData != null && webToGameJumpData!!.isNotEmpty()) {
            webToGameJumpData
        } else {
            ""
        }
        jumpDataValue?.let {
            val gameCallData = gameProxyTool.createEventWithSuccess(
                "doGetFtJumpAppParams",
                it,
                ""
            ).toString()
            gameProxyTool.callUnity(gameCallData)
        }
    }

    /**
     * 游戏截屏功能
     *
     * 参数：
     *      url：游戏截屏文件路径
     */
    fun doScreenCapture(params: Params) {
        //android10及以上方案
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            // From Android 10 the gallery is written without requesting a storage permission, so
            // the copy starts at once.
            saveCaptureToPicture(params)
            return
        }

        //android10以下需要先申请写存储权限
        val activity = activity ?: return
        easyPermission = EasyPermission.with(
            activity,
            object : PermissionResultCallBack {
                override fun onBasicPermissionSuccess() {
                    saveCaptureToPicture(params)
                }

                override fun onBasicPermissionFailed() {
                    Debugger.debug("doScreenCapture,onBasicPermissionFailed")
                    notifyScreenCaptureResultToGame(false)
                }

                override fun onBasicPermissionFailedNeedRational() {
                    Debugger.debug("doScreenCapture,onBasicPermissionFailedNeedRational")
                    notifyScreenCaptureResultToGame(false)
                }
            }
        )
        newActivity = activity
        // This uses the same REQUEST_CODE as requestPermission, so the result reaches
        // onRequestPermissionsResult through newActivity.
        easyPermission?.requestPermissions(
            activity,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            REQUEST_CODE
        )
    }

    /**
     * tcpping检测
     */
    fun doTcpPingExt(params: Params) {
        // Empty numeric fields take defaults: port 80, count 10, timeout 5000, interval 100. A
        // non-numeric field throws NumberFormatException, which the catch turns into a fail event
        // with an empty result. An empty domain returns without any reply.
        try {
            val domain = params.getString("domain")
            val portStr = params.getString("port")
            val countStr = params.getString("count")
            val timeoutStr = params.getString("timeout")
            val intervalStr = params.getString("interval")
            Debugger.debug("doTcpPingExt,param:$params")
            //域名为空，直接返回
            if (domain.isEmpty()) return
            TcpPing.start(
                domain,
                if (portStr.isEmpty()) 80 else portStr.toInt(),
                if (countStr.isEmpty()) 10 else countStr.toInt(),
                if (timeoutStr.isEmpty()) 5000 else timeoutStr.toInt(),
                if (intervalStr.isEmpty()) 100 else intervalStr.toInt(),
                { str ->
                    Debugger.debug("doTcpPingExt,write:$str")
                },
                { result ->
                    Debugger.debug("doTcpPingExt,complete:" + JSON.toJSONString(result))
                    // Builds a 20-bucket histogram of round-trip times in 20-unit steps: bucket i
                    // holds values from 20i+1 to 20i+20, so 45 goes to (45-1)/20 = 2. Everything
                    // above 400 also lands in bucket 19, and 0 or negative values are clamped to
                    // bucket 0.
                    val pingTimes = IntArray(20)
                    result.rtts?.forEach { rtt ->
                        var index = if (rtt > 400) {
                            19
                        } else {
                            (rtt - 1) / 20
                        }
                        index = if (index < 0) 0 else index
                        pingTimes[index]++
                    }
                    result.pingTimes = pingTimes
                    val gameProxyTool = gameProxyTool() ?: return@start
                    val resultJson =
                        JSON.parseObject(JSON.toJSONString(result))
                    resultJson.remove("rtts")
                    val jsonObject = JSONObject()
                    jsonObject["result"] = resultJson
                    val gameCallData = gameProxyTool.createEventWithSuccess(
                        "doTcpPingExt",
                        jsonObject,
                        ""
                    ).toString()
                    gameProxyTool.callUnity(gameCallData)
                }
            )
        } catch (e: Exception) {
            val gameProxyTool = gameProxyTool() ?: return
            val jsonObject = JSONObject()
            jsonObject["result"] = ""
            val gameCallData = gameProxyTool.createEventWithFail(
                "doTcpPingExt",
                jsonObject,
                ""
            ).toString()
            gameProxyTool.callUnity(gameCallData)
        }
    }

    /**
     * The screenshot at params "url" is moved into the gallery under the app's label as title; any
     * exception reports failure to the game.
     */
    private fun saveCaptureToPicture(params: Params) {
        try {
            val appInfo = activity?.applicationInfo
            val stringId = appInfo?.labelRes
            //通过string查找的游戏名称可能为null
            // A label given as plain text has no resource (labelRes 0), so it falls back too.
            var appTitle = stringId?.takeIf { it != 0 }?.let { activity?.resources?.getString(it) }
            //查找游戏名称失败，取项目游戏名称
            if (appTitle == null) {
                // Fallback when the label cannot be read from resources.
                appTitle = projectInfo().appTitle
            }
            GeneralHelper.moveFileToDCIM(context, params.getString("url"), appTitle, object : GeneralHelper.MoveFileListener {
                override fun success() {
                    notifyScreenCaptureResultToGame(true)
                }

                override fun error() {
                    notifyScreenCaptureResultToGame(false)
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            notifyScreenCaptureResultToGame(false)
        }
    }

    /**
     * The game receives a success or fail event with empty data, and the engine call passes the
     * same Boolean, with its parameter type listed in the KClass array.
     */
    private fun notifyScreenCaptureResultToGame(result: Boolean) {
        val gameProxyTool = gameProxyTool() ?: return
        if (result) {
            val gameCallData = gameProxyTool.createEventWithSuccess(
                "doScreenCapture",
                ""
            ).toString()
            gameProxyTool.callUnity(gameCallData)
        } else {
            var gameCallData = gameProxyTool.createEventWithFail(
                "doScreenCapture",
                ""
            ).toString()
            gameProxyTool.callUnity(gameCallData)
        }
        //同时把截屏结果通知给引擎
        gameProxyTool.onProxyToEngine(
            "org.bojoy.foundation.BJMFoundationHelpler",
            "doScreenCapture",
            arrayOf<KClass<*>>(Boolean::class),
            result
        )
    }

    @Throws(UnsupportedEncodingException::class)
    override fun onNewIntent(intent: Intent) {
        Debugger.info(" GeneralComponent onNewIntent")
        if (isWebToGame(intent.data)) {
            handleWebToGameOpenURL(intent.data)
        }
    }

    /// oncreate 的时候也要处理一遍跳转数据
    @Throws(UnsupportedEncodingException::class)
    override fun onCreate(activity: Activity, params: Params) {
        Debugger.info(" GeneralComponent oncreate init")
        if (isWebToGame(activity.intent?.data)) {
            handleWebToGameOpenURL(activity.intent?.data)
        }
    }

    @Throws(UnsupportedEncodingException::class)
    private fun handleWebToGameOpenURL(uri: Uri?) {
        uri?.apply {
            Debugger.info(" GeneralComponent handleWebToGameOpenURL uri :" + uri)
            var uriString : String = uri.toString();
            if (uriString.contains("ftJumpApp")) {
                var ftJumpApp =  uri.getQueryParameter("ftJumpApp")
                if (ftJumpApp.isNullOrEmpty()) {
                    val clipboardContent = appTool()!!.getClipboardContent();
                    if (!clipboardContent.isNullOrEmpty()) {
                        // 解析粘贴板上的内容
                        webToGameJumpData = parseQueryToJson(clipboardContent)
                    }
                    Debugger.info(" GeneralComponent handleWebToGameOpenURL getClipboardContent :" + webToGameJumpData)
                } else {
                    try {
                        webToGameJumpData = parseQueryToJson(String(Base64.decode(ftJumpApp, Base64.DEFAULT), Charsets.UTF_8))
                    } catch (e: IllegalArgumentException) {
                        // A value that does not decode comes from outside the game: it is dropped
                        // rather than crashing the activity.
                        e.printStackTrace()
                    }
                    Debugger.info(" GeneralComponent handleWebToGameOpenURL jumpData :" + webToGameJumpData)
                }
            }
        }
    }

    @Throws(UnsupportedEncodingException::class)
    private fun parseQueryToJson(queryString: String): JSONObject {
        val json = JSONObject()
        val params = queryString.split("&")
        for (param in params) {
            val keyValue = param.split("=")
            if (keyValue.size == 2) {
                val key = keyValue[0]
                val value = URLDecoder.decode(keyValue[1], "UTF-8")
                json.put(key, value)
            }
        }
        return json
    }

    fun isWebToGame(uri: Uri?): Boolean {
        Debugger.info("GeneralComponent isWebToGmae:$uri")
        if (uri == null) {
            return false
        }

        // Plain substring match, so web_to_game anywhere in the URI, path or query, counts.
        return uri.toString().contains("web_to_game")
    }

    fun doUploadFile(params: Params) {
        // The whole parameter map is forwarded to React Native under thirdChannelSendEvent with
        // eventName doUploadFile.
        sendEvent("doUploadFile",  convertParams2WritableMap(params))
    }

    /**
     * Floats widen to doubles; any other type, such as a Long 5, is sent as its string form "5".
     */
    private fun convertParams2WritableMap(params: Params): WritableMap {
        val writableMap = Arguments.createMap()

        for ((key, value) in params.maps) {
            when (value) {
                is String -> writableMap.putString(key, value)
                is Int -> writableMap.putInt(key, value)
                is Double -> writableMap.putDouble(key, value)
                is Float -> writableMap.putDouble(key, value.toDouble())
                is Boolean -> writableMap.putBoolean(key, value)
                else -> writableMap.putString(key, value.toString())
            }
        }
        return writableMap
    }

    ///////////////////////////////////第三方渠道发送消息到RN////////////////////////////////////

    private fun sendEvent(eventName: String, eventData: Any? = null) {
        // 获取RN的协议接口，用来获取reactInstanceManager
        val canonicalName = ReactHelperProtocol::class.java.canonicalName
        val reactProtocol =
            ComponentPool.getInstance().getComponent(canonicalName ?: "") as? ReactHelperProtocol
                ?: return
        // 创建WritableMap对象
        val map: WritableMap = Arguments.createMap()
        map.putString("eventName", eventName)
        // Only String or WritableMap data is attached; any other type leaves eventData out of the
        // map.
        eventData?.let {
            if (it is String) {
                map.putString("eventData", it)
            } else if (it is WritableMap) {
                map.putMap("eventData", it)
            }
        }
        RnHelper.emitEvent(
            reactProtocol.getReactInstanceManager() as ReactInstanceManager,
            "thirdChannelSendEvent",
            map
        )
    }

    companion object {
        private const val SCREEN_CAPTURE_EVENT = "doScreenCapture"
        private const val PERMISSION_EVENT = "sdk_permission_event"
        const val REQUEST_CODE = 0x4D
    }
}
