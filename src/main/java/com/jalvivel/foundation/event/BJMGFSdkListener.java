/*
 * Listener that receives a single int event type per notification.
 */
package com.jalvivel.foundation.event;

public interface BJMGFSdkListener {
    public void onBJMGFEvent(int eventType);
}
