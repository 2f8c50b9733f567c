// Stand-in for React Native's ReadableArray: an array JS hands to a native method.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.Arrays;

public class ReadableArray {
    private final ArrayList<Object> values;

    public ReadableArray(Object... values) {
        this.values = new ArrayList<>(Arrays.asList(values));
    }

    public int size() {
        return values.size();
    }

    public String getString(int index) {
        return (String) values.get(index);
    }

    public ArrayList<Object> toArrayList() {
        return new ArrayList<>(values);
    }
}
