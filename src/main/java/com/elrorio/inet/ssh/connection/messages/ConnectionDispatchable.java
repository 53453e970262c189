package com.elrorio.inet.ssh.connection.messages;

/**
 * A message of the connection layer, handed to the connection.
 */
public interface ConnectionDispatchable {

    void accept(ConnectionMessageDispatcher dispatcher);
}
