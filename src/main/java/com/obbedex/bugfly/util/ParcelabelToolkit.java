package com.obbedex.bugfly.util;

import android.os.Parcel;

import com.obbedex.bugfly.packages.Value;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists and maps in a Parcel as a size and then the entries; a size of -1 stands for null.
 */
public class ParcelabelToolkit {

    public static void writeValueList(List<Value> values, Parcel dest) {
        if (values == null) {
            dest.writeInt(-1);
            return;
        }
        dest.writeInt(values.size());
        for (Value value : values) {
            dest.writeString(value.name);
            dest.writeString(value.text);
        }
    }

    public static List<Value> readValueList(Parcel in) {
        int size = in.readInt();
        if (size < 0) return null;
        List<Value> values = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            String name = in.readString();
            values.add(new Value(name, in.readString()));
        }
        return values;
    }

    public static void writeStringMap(Map<String, String> map, Parcel dest) {
        if (map == null) {
            dest.writeInt(-1);
            return;
        }
        dest.writeInt(map.size());
        for (Map.Entry<String, String> entry : map.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    public static Map<String, String> readStringMap(Parcel in) {
        int size = in.readInt();
        if (size < 0) return null;
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            map.put(key, in.readString());
        }
        return map;
    }
}
