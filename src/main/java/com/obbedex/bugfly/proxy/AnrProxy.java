package com.obbedex.bugfly.proxy;

import com.obbedex.bugfly.core.Dockable;

/**
 * Tells whether an ANR dump is running, so a trace taken meanwhile can be marked as less useful.
 */
public class AnrProxy extends Dockable {
    private volatile boolean mAnrDumping;

    public boolean isAnrDumping() {
        return mAnrDumping;
    }

    /** Set by the ANR watcher when its dump starts, cleared when it ends. */
    public void setAnrDumping(boolean dumping) {
        mAnrDumping = dumping;
    }
}
