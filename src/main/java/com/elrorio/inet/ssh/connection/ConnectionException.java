/*
 * A checked exception carrying the reason code and description from the peer's channel open
 * failure.
 */
package com.elrorio.inet.ssh.connection;

/**
 * The peer refused to open a channel.
 */
public class ConnectionException extends Exception {

    private final long reasonCode;

    public ConnectionException(long reasonCode, String description) {
        // For example, description "refused" with code 2 gives "refused (2)".
        super(description + " (" + reasonCode + ")");
        this.reasonCode = reasonCode;
    }

    public long getReasonCode() {
        return reasonCode;
    }
}
