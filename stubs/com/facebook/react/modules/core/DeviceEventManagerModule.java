// Stand-in for React Native's DeviceEventManagerModule: its JS event emitter prints and keeps each event.
package com.facebook.react.modules.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceEventManagerModule {
    /** Every event sent to JS, as {event name, data}. */
    public static final List<Object[]> EVENTS = Collections.synchronizedList(new ArrayList<>());

    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }

    public static final RCTDeviceEventEmitter EMITTER = (eventName, data) -> {
        System.out.println("JS <- " + eventName + ": " + data);
        EVENTS.add(new Object[] {eventName, data});
    };
}
