package com.dratetor.router.pool;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The registered components, found by their class's canonical name or by that of any protocol
 * (interface) they implement.
 */
public class ComponentPool {
    private static final ComponentPool INSTANCE = new ComponentPool();

    private final Map<String, Object> byName = new LinkedHashMap<>();
    private final List<Object> components = new ArrayList<>();

    public static ComponentPool getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Object component) {
        components.add(component);
        byName.put(component.getClass().getCanonicalName(), component);
        for (Class<?> type = component.getClass(); type != null; type = type.getSuperclass()) {
            for (Class<?> protocol : type.getInterfaces()) {
                byName.put(protocol.getCanonicalName(), component);
            }
        }
    }

    public synchronized Object getComponent(String name) {
        return byName.get(name);
    }

    /** The registered components of that type, in the order they were registered. */
    public synchronized <T> List<T> getComponents(Class<T> type) {
        List<T> list = new ArrayList<>();
        for (Object component : components) {
            if (type.isInstance(component)) {
                list.add(type.cast(component));
            }
        }
        return list;
    }

    public synchronized void clear() {
        byName.clear();
        components.clear();
    }
}
