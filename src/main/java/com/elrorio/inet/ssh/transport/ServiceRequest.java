/*
 * Runnable that sends a SERVICE_REQUEST for the set service name through the session and checks
 * that the next message returned by receiveMessage is SERVICE_ACCEPT. A different reply or any
 * exception is stored for getError rather than thrown. setServiceName and setSession must be
 * called before run.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.messages.SshMsgServiceAccept;
import com.elrorio.inet.ssh.transport.messages.SshMsgServiceRequest;

/**
 * Asks the server for a service (SERVICE_REQUEST) and waits for SERVICE_ACCEPT.
 */
public class ServiceRequest implements Runnable {

    private String serviceName;
    private TransportClient session;
    private Throwable error;

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setSession(TransportClient session) {
        this.session = session;
    }

    public void run() {
        // Cleared first so that a second run does not report the failure of an earlier one.
        error = null;
        try {
            session.sendMessage(new SshMsgServiceRequest(serviceName));
            Message reply = session.receiveMessage();
            if (!(reply instanceof SshMsgServiceAccept)) {
                throw new TransportException("service " + serviceName + " refused with message " + reply.getType());
            }
        } catch (Exception e) {
            error = e;
        }
    }

    /** The failure of the last run, or null. */
    public Throwable getError() {
        return error;
    }
}
