/*
 * Serializes a user authentication request: the common message header, then the user, service and
 * method names, then method fields that the caller has already encoded.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;

import java.io.IOException;
import java.io.OutputStream;

/**
 * SSH_MSG_USERAUTH_REQUEST: user, service, method and the method's fields.
 */
public final class SshMsgUserauthRequest extends Message {

    public static final int TYPE = 50;

    private final String user;
    private final String service;
    private final String method;
    /**
     * Already in wire form; it is written as is after the method name, with no length prefix added
     * here.
     */
    private final byte[] methodData;

    public SshMsgUserauthRequest(String user, String service, String method, byte[] methodData) {
        super(TYPE);
        this.user = user;
        this.service = service;
        this.method = method;
        this.methodData = methodData;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        // The user name is UTF-8 text, while the service and method names are ASCII.
        SshString.writeValue(user, "UTF-8", out);
        SshString.writeValue(service, "US-ASCII", out);
        SshString.writeValue(method, "US-ASCII", out);
        out.write(methodData);
    }

    @Override
    public String toString() {
        // Leaves out methodData, which for "password" holds the password.
        return "USERAUTH_REQUEST " + user + " " + method;
    }
}
