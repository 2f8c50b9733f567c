package com.dratetor.router.protocol.function.react;

/**
 * A component that brings a React Native module (and maybe its own bundle) to the SDK's RN screens.
 */
public interface ReactBundleProtocol {
    String moduleName();

    /** The bundle this component ships, null when it has none. */
    String bundleName();

    /** The RN package (a com.facebook.react.ReactPackage) that holds its native module. */
    Object getReactPackage();
}
