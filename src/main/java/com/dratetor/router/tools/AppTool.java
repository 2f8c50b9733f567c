package com.dratetor.router.tools;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.dratetor.router.pool.ProxyPool;

/**
 * What the SDK reads of the device for the game.
 */
public class AppTool {

    /** The clipboard's text, null when it holds none. */
    public String getClipboardContent() {
        Context context = ProxyPool.getInstance().getContext();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return null;
        }
        return clip.getItemAt(0).getText().toString();
    }
}
