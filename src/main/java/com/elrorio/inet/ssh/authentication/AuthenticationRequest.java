/*
 * Holds the user, service name and transport that a subclass authenticates with. run() calls the
 * subclass's authenticate() and keeps any Exception for getError() instead of throwing it, so the
 * caller must set all three fields first and check getError() afterwards.
 */
package com.elrorio.inet.ssh.authentication;

import com.elrorio.inet.ssh.transport.TransportClient;
import com.elrorio.inet.ssh.util.User;

/**
 * Authenticates a user for a service over a transport (RFC 4252); failures go to getError().
 */
public abstract class AuthenticationRequest implements Runnable, Cloneable {

    protected User user;
    protected String serviceName;
    protected TransportClient transport;
    private Throwable error;

    public void setUser(User user) {
        this.user = user;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setTransportSession(TransportClient transport) {
        this.transport = transport;
    }

    public void run() {
        // Cleared first so that a rerun does not report an earlier failure.
        error = null;
        try {
            authenticate();
        } catch (Exception e) {
            error = e;
        }
    }

    protected abstract void authenticate() throws Exception;

    public Throwable getError() {
        return error;
    }

    @Override
    public Object clone() {
        try {
            // A shallow copy: the clone shares its user and transport with this request.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
