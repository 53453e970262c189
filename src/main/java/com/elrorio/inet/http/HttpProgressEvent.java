/*
 * Carries a running byte count for one URL and whether it counts bytes sent or received, told
 * apart by the two constants.
 */
package com.elrorio.inet.http;

import java.util.EventObject;

/**
 * Bytes sent or received so far for a URL.
 */
public class HttpProgressEvent extends EventObject {

    public static final int RECEIVING = 0;
    public static final int SENDING = 1;

    private final String url;
    /**
     * A running total at the moment of the event, not the size of the last step.
     */
    private final long totalBytes;
    /**
     * Holds RECEIVING (0) or SENDING (1); the constructor does not check the value.
     */
    private final int type;

    public HttpProgressEvent(Object source, String url, long totalBytes, int type) {
        super(source);
        this.url = url;
        this.totalBytes = totalBytes;
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    /** {@link #SENDING} or {@link #RECEIVING}. */
    public int getType() {
        return type;
    }
}
