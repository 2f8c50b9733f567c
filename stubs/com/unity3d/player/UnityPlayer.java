// Stand-in for Unity's UnityPlayer (the game engine, the SDK's host): prints each message and keeps it.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    /** Every message sent, as {game object, method, message}, for a host stand-in to read. */
    public static final List<String[]> MESSAGES = Collections.synchronizedList(new ArrayList<>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("Unity <- " + gameObject + "." + method + ": " + message);
        MESSAGES.add(new String[] {gameObject, method, message});
    }
}
