package com.dratetor.router.protocol.function.react;

import java.util.List;

/**
 * The component that runs React Native for the SDK.
 */
public interface ReactHelperProtocol {
    List<ReactBundleProtocol> getReactBundleComponents();

    /** The com.facebook.react.ReactInstanceManager built with every bundle component's package. */
    Object getReactInstanceManager();
}
