/*
 * Reports account events to the game as JSON answers through GameProxyTool and keeps the signed-in
 * account in the shared ProjectTool in step. Login stores the new account before telling the game.
 * Logout clears the account, tells the game, then calls sdkLogoutFinish on every registered
 * component.
 */
package com.dratetor.router.internal;

import com.dratetor.router.component.ServiceComponent;
import com.dratetor.router.helper.ToolHelper;
import com.dratetor.router.model.AccountInfo;
import com.dratetor.router.model.AuthStatus;
import com.dratetor.router.model.ChannelInfo;
import com.dratetor.router.pool.ComponentPool;
import com.dratetor.router.tools.GameProxyTool;
import com.dratetor.router.utils.Params;

import bjm.fastjson.JSONObject;

/**
 * Tells the game of the SDK's account events: init, login, logout and certification.
 */
public class EventManage {
    private static final EventManage INSTANCE = new EventManage();

    public static EventManage getInstance() {
        return INSTANCE;
    }

    public void initFinish(Params params, boolean success) {
        GameProxyTool tool = ToolHelper.gameProxyTool();
        // Both outcomes carry an empty msg; only the status tells them apart.
        JSONObject event = success
                ? tool.createEventWithSuccess("initFinish", "")
                : tool.createEventWithFail("initFinish", "");
        tool.callUnity(event.toString());
    }

    /** A login without msg succeeded and becomes the signed-in account; one with msg failed. */
    public void login(ChannelInfo channel) {
        GameProxyTool tool = ToolHelper.gameProxyTool();
        if (channel.msg == null || channel.msg.isEmpty()) {
            // A new AccountInfo replaces the stored one instead of editing it, so an earlier
            // AccountInfo a caller holds keeps the old values.
            AccountInfo account = new AccountInfo();
            account.passport = channel.passport;
            account.rzType = channel.rzType;
            ToolHelper.projectTool().setAccountInfo(account);
            JSONObject data = new JSONObject();
            data.put("rzType", channel.rzType);
            data.put("passport", channel.passport);
            // The password goes to the game only; it is not stored in the account.
            data.put("password", channel.password);
            tool.callUnity(tool.createEventWithSuccess("login", data, "").toString());
        } else {
            tool.callUnity(tool.createEventWithFail("login", channel.msg).toString());
        }
    }

    /** Tells the game, then lets every component drop what belonged to the session. */
    public void logout() {
        // The account is emptied before the components are told, so their sdkLogoutFinish already
        // sees a signed-out state.
        ToolHelper.projectTool().setAccountInfo(new AccountInfo());
        GameProxyTool tool = ToolHelper.gameProxyTool();
        tool.callUnity(tool.createEventWithSuccess("logout", "").toString());
        for (ServiceComponent component : ComponentPool.getInstance().getComponents(ServiceComponent.class)) {
            component.sdkLogoutFinish();
        }
    }

    public void certAuth(AuthStatus status) {
        GameProxyTool tool = ToolHelper.gameProxyTool();
        JSONObject data = new JSONObject();
        // The enum name is sent as text: "ADULT" or "NONAGE".
        data.put("authStatus", status.name());
        tool.callUnity(tool.createEventWithSuccess("certAuth", data, "").toString());
    }
}
