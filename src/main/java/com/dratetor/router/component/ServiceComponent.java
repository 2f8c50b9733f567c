package com.dratetor.router.component;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.dratetor.router.helper.ToolHelper;
import com.dratetor.router.model.AccountInfo;
import com.dratetor.router.model.ProjectInfo;
import com.dratetor.router.model.RoleInfo;
import com.dratetor.router.pool.ProxyPool;
import com.dratetor.router.tools.AppTool;
import com.dratetor.router.tools.GameProxyTool;
import com.dratetor.router.utils.Params;

/**
 * Base of every SDK component: the router calls init once, then hands it the game Activity's
 * lifecycle; the hooks do nothing unless a component overrides them.
 */
public class ServiceComponent {

    public void init(Params params) {
    }

    public void onCreate(Activity activity, Params params) {
    }

    public void onResume() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onDestroy() {
    }

    public void sdkLogoutFinish() {
    }

    /** The game's Activity, null before the game has started the SDK. */
    public Activity getActivity() {
        Context context = ProxyPool.getInstance().getContext();
        return context instanceof Activity ? (Activity) context : null;
    }

    public Context getContext() {
        return ProxyPool.getInstance().getContext();
    }

    public Application getApplication() {
        return (Application) getContext().getApplicationContext();
    }

    public GameProxyTool gameProxyTool() {
        return ToolHelper.gameProxyTool();
    }

    public AppTool appTool() {
        return ToolHelper.appTool();
    }

    public ProjectInfo projectInfo() {
        return ToolHelper.projectTool().getProjectInfo();
    }

    public AccountInfo accountInfo() {
        return ToolHelper.projectTool().getAccountInfo();
    }

    public RoleInfo roleInfo() {
        return ToolHelper.projectTool().getRoleInfo();
    }
}
