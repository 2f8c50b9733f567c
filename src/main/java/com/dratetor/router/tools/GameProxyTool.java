/*
 * Formats the SDK's replies as JSON with function, status, data and msg fields and delivers them
 * to the Unity object through UnitySendMessage. onProxyToGame wraps free-form events separately,
 * and onProxyToEngine calls a static engine method by reflection.
 */
package com.dratetor.router.tools;

import com.dratetor.router.internal.Debugger;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;

import bjm.fastjson.JSONObject;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

/**
 * The way back to the game: answers and events go to Unity as JSON, engine calls by reflection.
 */
public class GameProxyTool {
    /** The Unity game object that receives the SDK's messages, and its two methods. */
    public static final String UNITY_OBJECT = "DratetorSdk";
    /**
     * Answers built by createEvent go to this method; events from onProxyToGame go to UNITY_EVENT.
     */
    public static final String UNITY_CALLBACK = "onSdkCallback";
    public static final String UNITY_EVENT = "onSdkEvent";

    public JSONObject createEventWithSuccess(String function, String msg) {
        return createEvent(function, true, "", msg);
    }

    public JSONObject createEventWithSuccess(String function, Object data, String msg) {
        return createEvent(function, true, data, msg);
    }

    public JSONObject createEventWithFail(String function, String msg) {
        return createEvent(function, false, "", msg);
    }

    public JSONObject createEventWithFail(String function, Object data, String msg) {
        return createEvent(function, false, data, msg);
    }

    /**
     * For example, createEventWithFail("login", "bad") gives status 0, data "" and msg "bad" under
     * function "login"; a success gives status 1.
     */
    private JSONObject createEvent(String function, boolean success, Object data, String msg) {
        JSONObject event = new JSONObject();
        event.put("function", function);
        event.put("status", success ? 1 : 0);
        event.put("data", data);
        event.put("msg", msg);
        return event;
    }

    public void callUnity(String json) {
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, UNITY_CALLBACK, json);
    }

    public void onProxyToGame(String event, String data) {
        JSONObject json = new JSONObject();
        // The data stays a string here, so JSON data reaches Unity as an escaped string inside the
        // event.
        json.put("event", event);
        json.put("data", data);
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, UNITY_EVENT, json.toString());
    }

    /** Calls the engine class's static method, whose parameter types are given as Kotlin classes. */
    public void onProxyToEngine(String className, String method, KClass<?>[] parameterTypes, Object... args) {
        try {
            // getMethod needs Java classes, so each KClass is mapped; Int::class maps to the
            // primitive int, matching a method declared with int.
            Class<?>[] types = new Class<?>[parameterTypes.length];
            for (int i = 0; i < types.length; i++) {
                types[i] = JvmClassMappingKt.getJavaClass(parameterTypes[i]);
            }
            Method target = Class.forName(className).getMethod(method, types);
            // The null receiver means only static methods can be called.
            target.invoke(null, args);
        } catch (Exception e) {
            Debugger.info("onProxyToEngine " + className + "." + method + " failed: " + e);
        }
    }
}
