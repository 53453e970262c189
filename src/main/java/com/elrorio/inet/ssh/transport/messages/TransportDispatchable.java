package com.elrorio.inet.ssh.transport.messages;

/**
 * A message the transport layer handles itself.
 */
public interface TransportDispatchable {

    /** True when the dispatcher consumed the message. */
    boolean accept(TransportMessageDispatcher dispatcher);
}
