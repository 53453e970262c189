/*
 * Runs RFC 4252 user authentication in a fixed order. It first sends a signed publickey request
 * when the user's private key algorithm matches DSSKeyFormat.JAVA_ALGORITHM, then a password
 * request when a password is set. The first success ends it. When neither is tried, or the server
 * refuses each one, it throws AuthenticationException. Each attempt goes through send(), which
 * reads replies from the transport until the server accepts, refuses or sends an unexpected
 * message.
 */
package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.AuthenticationRequest;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthBanner;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthFailure;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthRequest;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthSuccess;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.keyformat.DSSKeyFormat;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyPair;
import java.util.Arrays;

/**
 * Authenticates with what the user holds: its key pair ("publickey", for the key types the
 * library has a key format for), then its password ("password").
 */
public class UserDataBasedRequest extends AuthenticationRequest {

    protected void authenticate() throws IOException {
        // Registered before any request is sent, so the transport can decode the three possible
        // replies.
        transport.registerMessage(SshMsgUserauthFailure.TYPE, SshMsgUserauthFailure.class);
        transport.registerMessage(SshMsgUserauthSuccess.TYPE, SshMsgUserauthSuccess.class);
        transport.registerMessage(SshMsgUserauthBanner.TYPE, SshMsgUserauthBanner.class);
        KeyPair keyPair = user.getKeyPair();
        // Any other key algorithm skips straight to the password.
        if (keyPair != null && DSSKeyFormat.JAVA_ALGORITHM.equals(keyPair.getPrivate().getAlgorithm())) {
            if (send("publickey", publicKeyData(new DSSKeyFormat(), keyPair))) {
                return;
            }
        }
        if (user.getPassword() != null) {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            // FALSE marks a plain login rather than a password change.
            SshBoolean.writeBooleanTo(false, data);
            SshString.writeValue(user.getPassword(), "UTF-8", data);
            if (send("password", data.toByteArray())) {
                return;
            }
        }
        // Reached when no method was available or the server refused each one tried.
        throw new AuthenticationException("the server refused " + user.getName());
    }

    /** The signed publickey fields: the signature covers the session id and the request (RFC 4252 section 7). */
    private byte[] publicKeyData(KeyFormat format, KeyPair keyPair) throws IOException {
        byte[] blob = format.format(keyPair.getPublic());
        ByteArrayOutputStream fields = new ByteArrayOutputStream();
        // TRUE says that a signature follows the key blob.
        SshBoolean.writeBooleanTo(true, fields);
        SshString.writeValue(format.getAlgorithm(), "US-ASCII", fields);
        SshString.writeValue(blob, fields);
        ByteArrayOutputStream signed = new ByteArrayOutputStream();
        SshString.writeValue(transport.getSessionId(), signed);
        // The fields are taken before the signature is appended. The signed data is the session id
        // followed by the request carrying the algorithm and key blob, but not the signature.
        new SshMsgUserauthRequest(user.getName(), serviceName, "publickey", fields.toByteArray()).writeTo(signed);
        // Appends the signature as the last field of the same buffer, so the returned bytes are
        // the complete publickey fields.
        SshString.writeValue(format.sign(signed.toByteArray(), keyPair.getPrivate()), fields);
        return fields.toByteArray();
    }

    /** Sends the request; true on success, false when the server wants another method. */
    private boolean send(String method, byte[] data) throws IOException {
        transport.sendMessage(new SshMsgUserauthRequest(user.getName(), serviceName, method, data));
        while (true) {
            Message reply = transport.receiveMessage();
            if (reply instanceof SshMsgUserauthSuccess) {
                return true;
            }
            if (reply instanceof SshMsgUserauthFailure) {
                // Partial success means the method was accepted but more are required, which this
                // class does not continue.
                if (((SshMsgUserauthFailure) reply).partialSuccess()) {
                    throw new AuthenticationException("more methods wanted: "
                            + Arrays.toString(((SshMsgUserauthFailure) reply).getAuthenticationList()));
                }
                return false;
            }
            // Banners are skipped and the loop reads the next reply.
            if (!(reply instanceof SshMsgUserauthBanner)) {
                throw new AuthenticationException("unexpected message " + reply.getType());
            }
        }
    }
}
