package com.obbedex.bugfly.proxy;

import com.obbedex.bugfly.core.Dockable;
import com.obbedex.bugfly.entity.Context;
import com.obbedex.bugfly.log.Logger;
import com.obbedex.bugfly.util.Toolkit;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The user log, a file under the app's files dir that goes with each report.
 */
public class LogProxy extends Dockable {
    static final String USER_LOG = "bugfly/user_log.txt";

    /** The log's text, or null without an application context, a log file or a readable one. */
    public String loadLog() {
        android.content.Context context = Context.global().getApplicationContext();
        if (context == null) return null;
        File file = new File(context.getFilesDir(), USER_LOG);
        if (!file.isFile()) return null;
        try {
            return Toolkit.readAll(new FileInputStream(file));
        } catch (IOException e) {
            Logger.inner(e);
            return null;
        }
    }
}
