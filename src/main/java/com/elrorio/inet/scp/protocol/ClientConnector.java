package com.elrorio.inet.scp.protocol;

import com.elrorio.inet.scp.protocol.messages.CommandLine;

/**
 * Starts the remote scp command and hands back its streams; implemented by the caller.
 */
public interface ClientConnector {

    ScpConnection connect(CommandLine commandLine) throws Exception;
}
