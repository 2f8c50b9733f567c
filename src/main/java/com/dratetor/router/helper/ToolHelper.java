/*
 * Holds one ProjectTool, one GameProxyTool and one AppTool, created when this class loads, so
 * every component and router class shares the same instances. The account set through
 * projectTool() is the one every other caller reads.
 */
package com.dratetor.router.helper;

import com.dratetor.router.tools.AppTool;
import com.dratetor.router.tools.GameProxyTool;
import com.dratetor.router.tools.ProjectTool;

/**
 * Where components get the SDK's shared tools.
 */
public class ToolHelper {
    private static final ProjectTool PROJECT_TOOL = new ProjectTool();
    private static final GameProxyTool GAME_PROXY_TOOL = new GameProxyTool();
    private static final AppTool APP_TOOL = new AppTool();

    public static ProjectTool projectTool() {
        return PROJECT_TOOL;
    }

    public static GameProxyTool gameProxyTool() {
        return GAME_PROXY_TOOL;
    }

    public static AppTool appTool() {
        return APP_TOOL;
    }
}
