package com.elrorio.inet.http;

import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.mime.MimeMessage;

import java.io.File;
import java.io.IOException;

/**
 * A multipart/form-data request of files and fields. With streaming enabled the first file
 * is read from disk while it is sent, instead of being held in the message.
 */
public class HttpFileUpload extends HttpRequest {

    private boolean streamingEnabled;

    public HttpFileUpload(String url, String method) throws HttpException {
        super(url, method);
    }

    public boolean isStreamingEnabled() {
        return streamingEnabled;
    }

    public void setStreamingEnabled(boolean streamingEnabled) {
        this.streamingEnabled = streamingEnabled;
    }

    public void addFile(String fieldName, File file) throws MimeException, IOException {
        MimeMessage part = new MimeMessage();
        part.addHeader("Content-Disposition", "form-data; name=\"" + fieldName + "\"; filename=\"" + file.getName() + "\"");
        if (streamingEnabled) {
            part.setBodyAsFile(file);
        } else {
            part.setBody(file);
        }
        addPart(part);
    }

    public void addField(String fieldName, String value, String charset) throws MimeException {
        MimeMessage part = new MimeMessage();
        part.addHeader("Content-Disposition", "form-data; name=\"" + fieldName + "\"");
        part.setBody(value, charset);
        addPart(part);
    }
}
