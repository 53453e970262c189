package com.elrorio.inet.http;

/**
 * A failed HTTP request.
 */
public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }

    /** Returns an HttpException unchanged, anything else wrapped in one. */
    public static HttpException wrap(Throwable t) {
        return t instanceof HttpException ? (HttpException) t : new HttpException(t.toString(), t);
    }
}
