package com.obbedex.bugfly.util;

import com.obbedex.bugfly.packages.Value;

public class PackageToolkit {
    /** Null for null or empty text, so no empty attachment is sent. */
    public static Value getValueFrom(String name, String text) {
        if (text == null || text.isEmpty()) return null;
        return new Value(name, text);
    }
}
