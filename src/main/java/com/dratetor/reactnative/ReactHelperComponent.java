/*
 * Builds a single React Native instance manager from the packages of every registered
 * ReactBundleProtocol component. It is created on the first request and dropped on destroy, and
 * the SDK-wide RN running flag follows that lifetime.
 */
package com.dratetor.reactnative;

import com.dratetor.router.component.ServiceComponent;
import com.dratetor.router.pool.ComponentPool;
import com.dratetor.router.protocol.function.react.ReactBundleProtocol;
import com.dratetor.router.protocol.function.react.ReactHelperProtocol;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.jalvivel.foundation.tools.BaseSdkTools;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs React Native for the SDK: one instance manager with the package of every bundle component.
 * RN starts on first use and runs until the game's Activity is destroyed.
 */
public class ReactHelperComponent extends ServiceComponent implements ReactHelperProtocol {
    private ReactInstanceManager reactInstanceManager;

    @Override
    public List<ReactBundleProtocol> getReactBundleComponents() {
        return ComponentPool.getInstance().getComponents(ReactBundleProtocol.class);
    }

    @Override
    public synchronized Object getReactInstanceManager() {
        if (reactInstanceManager == null) {
            List<ReactPackage> packages = new ArrayList<>();
            for (ReactBundleProtocol component : getReactBundleComponents()) {
                Object reactPackage = component.getReactPackage();
                // A bundle component whose package is null or not a ReactPackage is left out
                // instead of failing the build.
                if (reactPackage instanceof ReactPackage) {
                    packages.add((ReactPackage) reactPackage);
                }
            }
            reactInstanceManager = new ReactInstanceManager(getApplication(), packages);
            BaseSdkTools.getInstance().setRNSdkRunning(true);
        }
        return reactInstanceManager;
    }

    @Override
    public synchronized void onDestroy() {
        // After this, the next getReactInstanceManager call builds a fresh manager and sets the
        // flag again.
        reactInstanceManager = null;
        BaseSdkTools.getInstance().setRNSdkRunning(false);
    }
}
