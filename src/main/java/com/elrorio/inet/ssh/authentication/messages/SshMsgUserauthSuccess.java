/*
 * The success reply of user authentication, which carries no fields after its type.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;

import java.io.InputStream;

/**
 * SSH_MSG_USERAUTH_SUCCESS.
 */
public final class SshMsgUserauthSuccess extends Message {

    public static final int TYPE = 52;

    /**
     * Reads nothing, since the message has no body.
     */
    public static SshMsgUserauthSuccess readFrom(InputStream in) {
        return new SshMsgUserauthSuccess();
    }

    public SshMsgUserauthSuccess() {
        super(TYPE);
    }
}
