package com.obbedex.ft_tipsdialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Makes the SDK's own dialogs from a layout; show is the shared flag telling whether one is showing.
 */
public class FTDialogUtil {
    private static final FTDialogUtil INSTANCE = new FTDialogUtil();

    private boolean show;

    public static FTDialogUtil getInstance() {
        return INSTANCE;
    }

    /** Gives the inflated layout to the caller to wire up its views before the dialog shows. */
    public interface InitViewCallback {
        void initView(View customView);
    }

    public FtExtendDialog initDialog(Activity activity, int layoutId, InitViewCallback callback,
                                     DialogInterface.OnDismissListener onDismiss) {
        View view = LayoutInflater.from(activity).inflate(layoutId, null);
        callback.initView(view);
        FtExtendDialog dialog = new FtExtendDialog(activity, view);
        dialog.setOnDismissListener(onDismiss);
        return dialog;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
