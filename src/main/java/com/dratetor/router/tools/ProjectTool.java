/*
 * Holds the signed-in account and role shared through ToolHelper, reads the app's title from the
 * stored context, and ends the game.
 */
package com.dratetor.router.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

import com.dratetor.router.model.AccountInfo;
import com.dratetor.router.model.ProjectInfo;
import com.dratetor.router.model.RoleInfo;
import com.dratetor.router.pool.ProxyPool;

/**
 * The game project: its title, the signed-in account and role, and ending the game.
 */
public class ProjectTool {
    /**
     * Replaced whole by setAccountInfo, whereas roleInfo is one object kept for the tool's life
     * and changed only through its fields.
     */
    private AccountInfo accountInfo = new AccountInfo();
    private final RoleInfo roleInfo = new RoleInfo();

    public ProjectInfo getProjectInfo() {
        // Built fresh on each call from the app's label, so edits to the returned object do not
        // persist.
        ProjectInfo info = new ProjectInfo();
        Context context = ProxyPool.getInstance().getContext();
        info.appTitle = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        return info;
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public void setAccountInfo(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    /** Ends the game: finishes its Activity, then the process. */
    public void exitGame() {
        Context context = ProxyPool.getInstance().getContext();
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        // The process is killed even when no Activity was set to finish.
        Process.killProcess(Process.myPid());
    }
}
