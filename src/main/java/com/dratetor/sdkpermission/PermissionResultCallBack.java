package com.dratetor.sdkpermission;

/**
 * The outcome of one permission request.
 */
public interface PermissionResultCallBack {
    /** Every permission asked for is granted. */
    void onBasicPermissionSuccess();

    /** A permission was denied and the system will not explain it again. */
    void onBasicPermissionFailed();

    /** A permission was denied and the Activity should show why it is needed. */
    void onBasicPermissionFailedNeedRational();
}
