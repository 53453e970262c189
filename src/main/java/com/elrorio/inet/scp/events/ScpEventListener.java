package com.elrorio.inet.scp.events;

/**
 * Receives the events of scp transfers.
 */
public interface ScpEventListener {

    void progress(ScpTransferProgressEvent event);
}
