package com.obbedex.bugfly.entity.exception;

import com.obbedex.bugfly.serialize.SerializableObject;

/**
 * An exception the app reports itself (for example from a script engine), with its own type code.
 * Time, thread and count start as now, the calling thread and 1.
 */
public class CustomException extends SerializableObject {
    public int type;
    public long time = System.currentTimeMillis();
    public String thread;
    public int count = 1;
    private final String exception;
    private final String message;
    private final String stack;

    public CustomException(int type, String exception, String message, String stack) {
        Thread current = Thread.currentThread();
        this.type = type;
        this.thread = current.getName() + "(" + current.getId() + ")";
        this.exception = exception;
        this.message = message;
        this.stack = stack;
    }

    public String getException() {
        return exception;
    }

    public String getMessage() {
        return message;
    }

    public String getStack() {
        return stack;
    }

    /** The first non-blank line of the stack, or "" when there is none. */
    public String getStackTop() {
        if (stack == null) return "";
        for (String line : stack.split("\n")) {
            if (!line.trim().isEmpty()) return line.trim();
        }
        return "";
    }
}
