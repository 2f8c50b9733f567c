// Stand-in for React Native's ReactInstanceManager: starts a context holding every package's native modules.
package com.facebook.react;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.List;

public class ReactInstanceManager {
    private final ReactApplicationContext reactContext;

    public ReactInstanceManager(Context context, List<ReactPackage> packages) {
        // Context built here at once; React Native creates it later, asynchronously.
        reactContext = new ReactApplicationContext(context);
        for (ReactPackage reactPackage : packages) {
            reactContext.getNativeModules().addAll(reactPackage.createNativeModules(reactContext));
        }
    }

    public ReactContext getCurrentReactContext() {
        return reactContext;
    }
}
