package com.dratetor.router.model;

/** The player's role in the game; empty until the game tells it. */
public class RoleInfo {
    public String roleId = "";
    public String roleName = "";
    public String serverId = "";
}
