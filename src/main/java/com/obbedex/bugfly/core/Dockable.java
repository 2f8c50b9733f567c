package com.obbedex.bugfly.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the reporter's parts that exist once per process; instanceOf gives each class's one
 * instance, made on first use.
 */
public abstract class Dockable {
    private static final Map<Class<?>, Dockable> sInstances = new HashMap<>();

    public static <T extends Dockable> T instanceOf(Class<T> cls) {
        synchronized (sInstances) {
            Dockable instance = sInstances.get(cls);
            if (instance == null) {
                try {
                    instance = cls.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot create " + cls.getName(), e);
                }
                sInstances.put(cls, instance);
            }
            return cls.cast(instance);
        }
    }
}
