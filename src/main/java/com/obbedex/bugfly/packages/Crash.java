package com.obbedex.bugfly.packages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The upload package of one crash: its fields, attachments and keyed values.
 */
public class Crash {
    public long time;
    public String type;
    public String name;
    public String message;
    public String address;
    public String stack;
    public String stackOptimized;
    public int count;
    public Map<String, String> allThreadStacks;
    public String uuid;
    public String session;
    public String uid;
    public String dev;
    public String thread;
    public String ip;
    public String process;
    public Map<String, String> userContext;
    public List<Value> attachments = new ArrayList<>();
    /** Made by ensureValues, which must run before the first putValue. */
    public Map<String, String> values;

    public void addAttach(Value value) {
        attachments.add(value);
    }

    public void ensureValues() {
        if (values == null) {
            values = new HashMap<>();
        }
    }

    public void putValue(String key, String value) {
        values.put(key, value);
    }

    /** Each entry goes under prefix + its key; a null map adds nothing. */
    public void putValue(String prefix, Map<String, String> map) {
        if (map == null) return;
        for (Map.Entry<String, String> entry : map.entrySet()) {
            values.put(prefix + entry.getKey(), entry.getValue());
        }
    }
}
