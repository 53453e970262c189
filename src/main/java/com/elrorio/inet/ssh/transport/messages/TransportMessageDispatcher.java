package com.elrorio.inet.ssh.transport.messages;

/**
 * Handles the messages of the transport layer; each method tells whether it consumed the message.
 */
public interface TransportMessageDispatcher {

    boolean onSshMsgIgnore(SshMsgIgnore message);

    boolean onSshMsgUnknown(SshMsgUnknown message);
}
