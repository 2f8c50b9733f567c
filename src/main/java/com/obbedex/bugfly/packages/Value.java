package com.obbedex.bugfly.packages;

import com.obbedex.bugfly.serialize.SerializableObject;

/**
 * A named attachment of a report: a file name and its text.
 */
public class Value extends SerializableObject {
    public final String name;
    public final String text;

    public Value(String name, String text) {
        this.name = name;
        this.text = text;
    }
}
