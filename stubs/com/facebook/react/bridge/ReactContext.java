// Stand-in for React Native's ReactContext: its native modules and its JS event emitter.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.List;

public class ReactContext extends ContextWrapper {
    private final List<NativeModule> nativeModules = new ArrayList<>();

    public ReactContext(Context base) {
        super(base);
    }

    /** The modules JS can call, as the runtime made them from the packages. */
    public List<NativeModule> getNativeModules() {
        return nativeModules;
    }

    @SuppressWarnings("unchecked")
    public <T> T getJSModule(Class<T> type) {
        if (type == DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            return (T) DeviceEventManagerModule.EMITTER;
        }
        throw new IllegalArgumentException("no JS module " + type.getName());
    }
}
