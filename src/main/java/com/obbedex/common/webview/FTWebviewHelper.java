package com.obbedex.common.webview;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The SDK's web pages: one full-screen web view over the game at a time.
 */
public class FTWebviewHelper {
    private static Dialog openDialog;

    /**
     * Shows url full screen with the Activity in the given orientation (an ActivityInfo
     * SCREEN_ORIENTATION_* value) and the theme colour as background; the back key steps back
     * through the page's history when canBack, else closes the page. Closing restores the
     * Activity's orientation and calls onClose.
     */
    public static void openWebview(Activity activity, String url, int orientation, String themeColor,
                                   boolean canBack, Runnable onClose) {
        closeWebview();
        int gameOrientation = activity.getRequestedOrientation();
        activity.setRequestedOrientation(orientation);
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        try {
            webView.setBackgroundColor(Color.parseColor(themeColor));
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
            // No or unknown colour: the web view keeps its own background.
        }
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            @Override
            public void onBackPressed() {
                if (canBack && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    dismiss();
                }
            }
        };
        dialog.setContentView(webView);
        dialog.setOnDismissListener(d -> {
            if (openDialog == d) {
                openDialog = null;
            }
            webView.destroy();
            activity.setRequestedOrientation(gameOrientation);
            onClose.run();
        });
        openDialog = dialog;
        webView.loadUrl(url);
        dialog.show();
    }

    /** Closes the page that is open, if any. */
    public static void closeWebview() {
        if (openDialog != null) {
            openDialog.dismiss();
        }
    }
}
