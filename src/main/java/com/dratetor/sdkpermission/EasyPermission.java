package com.dratetor.sdkpermission;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Asks the Activity for runtime permissions and hands the answer to one callback.
 */
public class EasyPermission {
    private final PermissionResultCallBack callBack;

    private EasyPermission(PermissionResultCallBack callBack) {
        this.callBack = callBack;
    }

    public static EasyPermission with(Activity activity, PermissionResultCallBack callBack) {
        return new EasyPermission(callBack);
    }

    /** Succeeds at once when all are granted; else the Activity asks and its result comes to handleResult. */
    public void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        boolean allGranted = true;
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        if (allGranted) {
            callBack.onBasicPermissionSuccess();
        } else {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    /** The Activity's answer; an empty one (the request was cut short) counts as denied. */
    public void handleResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        boolean denied = grantResults.length == 0;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied = true;
                if (activity.shouldShowRequestPermissionRationale(permissions[i])) {
                    callBack.onBasicPermissionFailedNeedRational();
                    return;
                }
            }
        }
        if (denied) {
            callBack.onBasicPermissionFailed();
        } else {
            callBack.onBasicPermissionSuccess();
        }
    }
}
