package com.dratetor.reactnative;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * Sends the SDK's events to the JS side of React Native.
 */
public class RnHelper {

    /** Emits the event on the manager's current context; nothing is sent before RN has one. */
    public static void emitEvent(ReactInstanceManager manager, String eventName, Object data) {
        ReactContext context = manager.getCurrentReactContext();
        if (context == null) {
            return;
        }
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, data);
    }
}
