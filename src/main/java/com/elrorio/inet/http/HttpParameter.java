package com.elrorio.inet.http;

import java.io.Serializable;

/**
 * A form parameter; an encoded one is sent as it is, without percent-encoding.
 */
public class HttpParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String value;
    private final boolean encoded;

    public HttpParameter(String name, String value) {
        this(name, value, false);
    }

    public HttpParameter(String name, String value, boolean encoded) {
        this.name = name;
        this.value = value;
        this.encoded = encoded;
    }

    public String getName() {
        return name;
    }

    /** The value, or null for a parameter without one. */
    public String getValue() {
        return value;
    }

    public boolean isEncoded() {
        return encoded;
    }
}
