package com.elrorio.inet.scp.protocol.messages;

/**
 * A control message of the scp protocol.
 */
public interface Message {
}
