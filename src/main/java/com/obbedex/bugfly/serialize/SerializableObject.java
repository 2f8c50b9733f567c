package com.obbedex.bugfly.serialize;

import java.io.Serializable;

/**
 * Base of the reporter's entities, so they can be stored as they are.
 */
public class SerializableObject implements Serializable {
    private static final long serialVersionUID = 1L;
}
