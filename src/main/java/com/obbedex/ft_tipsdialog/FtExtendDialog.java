/*
 * Wraps a given view in a dialog without a title, and raises FTDialogUtil's shared showing flag
 * each time the dialog is shown.
 */
package com.obbedex.ft_tipsdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * A dialog showing one custom view, without a title.
 */
public class FtExtendDialog extends Dialog {

    public FtExtendDialog(Context context, View content) {
        super(context);
        // Must come before setContentView, since a window feature can't be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(content);
    }

    @Override
    public void show() {
        super.show();
        FTDialogUtil.getInstance().setShow(true);
    }
}
