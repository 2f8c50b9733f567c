package com.obbedex.bugfly.util;

import java.io.Serializable;

/**
 * A value that its owner may set; until then get() asks hold() each time, so a value that only
 * becomes known later is picked up. Serializable so entities holding one stay Serializable.
 */
public abstract class OwnerHolder<T> implements Serializable {
    private volatile boolean mOwnerSet;
    private volatile T mValue;

    public abstract T hold();

    public T get() {
        return mOwnerSet ? mValue : hold();
    }

    public void ownerSet(T value) {
        mValue = value;
        mOwnerSet = true;
    }
}
