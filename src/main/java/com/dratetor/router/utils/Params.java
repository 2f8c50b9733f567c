/*
 * Wraps a call's parameters as an ordered map, parsed from the game's JSON or copied from an
 * existing map, and read back as strings.
 */
package com.dratetor.router.utils;

import java.util.LinkedHashMap;
import java.util.Map;

import bjm.fastjson.JSON;

/**
 * One call's parameters, from the JSON object the game sends.
 */
public class Params {
    private final Map<String, Object> maps = new LinkedHashMap<>();

    public Params(String json) {
        // Null, empty or blank text such as "  " leaves the params empty instead of being parsed.
        if (json != null && !json.trim().isEmpty()) {
            maps.putAll(JSON.parseObject(json));
        }
    }

    public Params(Map<String, Object> values) {
        maps.putAll(values);
    }

    /** The value as text, "" when absent. */
    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        Object value = maps.get(key);
        // Non-string values are turned into text: a number 3 gives "3".
        return value == null ? defaultValue : value.toString();
    }

    /**
     * Returns the map itself, not a copy, so changes to it change these params.
     */
    public Map<String, Object> getMaps() {
        return maps;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(maps);
    }
}
