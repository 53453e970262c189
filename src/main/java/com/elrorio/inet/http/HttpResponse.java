package com.elrorio.inet.http;

import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.mime.MimeMessage;

/**
 * An HTTP response: the headers and the body after the status line, with the status code and version.
 */
public class HttpResponse extends MimeMessage {

    private int responseCode;
    private String httpVersion;

    public HttpResponse(byte[] headersAndBody) throws MimeException {
        super(headersAndBody);
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getHttpVersion() {
        return httpVersion;
    }

    public void setHttpVersion(String httpVersion) {
        this.httpVersion = httpVersion;
    }
}
