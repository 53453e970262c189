/*
 * Runs the SMTPS and IMAPS clients against an in-process GreenMail server on loopback with one
 * user. A TLS context that accepts any certificate chain is built once and given to every client,
 * so the handshake passes. Each test then checks at which step the client fails.
 */
package com.elrorio.inet.mail;

import com.elrorio.inet.imap.ImapException;
import com.elrorio.inet.imapssl.ImapSsl;
import com.elrorio.inet.smtp.SmtpException;
import com.elrorio.inet.smtpssl.SmtpSsl;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.cert.X509Certificate;

import static org.junit.Assert.*;

/**
 * SMTPS and IMAPS against GreenMail on loopback, with its self-signed certificate trusted.
 */
public class MailOverSslTest {

    private static GreenMail greenMail;
    private static SSLContext trustAll;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 is given for both services; the helpers read each port back from the running
        // server.
        greenMail = new GreenMail(new ServerSetup[] {
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS),
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_IMAPS)});
        greenMail.start();
        // Creates the account the IMAP tests log in as.
        greenMail.setUser("tester@example.org", "tester", "secret");
        trustAll = SSLContext.getInstance("TLS");
        // Null key managers and a null random source make init use its defaults. The single trust
        // manager checks nothing, so any server chain is accepted.
        trustAll.init(null, new TrustManager[] {new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
    }

    @AfterClass
    public static void stop() {
        greenMail.stop();
    }

    private static ImapSsl imap(String password) {
        // Each call builds a fresh client, so tests do not share a connection.
        ImapSsl imap = new ImapSsl("127.0.0.1", greenMail.getImaps().getPort(), "tester", password);
        imap.setSSLContext(trustAll);
        return imap;
    }

    @Test
    public void imapLogsInOverTlsThenMeetsTheMaskedMailboxCommand() throws Exception {
        try {
            imap("secret").connect();
            fail();
        } catch (ImapException expected) {
            // logged in: the empty mailbox command is what the server refuses
            assertTrue(expected.getMessage(), expected.getMessage().contains(" BAD "));
        }
    }

    @Test
    public void imapRefusesAWrongPassword() throws Exception {
        try {
            imap("wrong").connect();
            fail();
        } catch (ImapException expected) {
            // A NO reply marks the refused login, as against the BAD in the test above, which
            // comes only after login succeeds.
            assertTrue(expected.getMessage(), expected.getMessage().contains(" NO "));
        }
    }

    @Test
    public void smtpOpensItsTlsConnectionAndMeetsTheMaskedCharset() {
        SmtpSsl smtp = new SmtpSsl("127.0.0.1", greenMail.getSmtps().getPort());
        smtp.setSSLContext(trustAll);
        try {
            smtp.connect();
            fail();
        } catch (SmtpException expected) {
            // The cause, not the wrapper, must be an UnsupportedEncodingException; on failure the
            // message shows the actual cause.
            assertTrue(String.valueOf(expected.getCause()), expected.getCause() instanceof UnsupportedEncodingException);
        }
    }

    @Test
    public void aFailedConnectClosesTheSocket() throws Exception {
        // No thread accepts until connect has returned; the client's connection waits in the
        // socket's backlog, so the accept below gets it.
        try (ServerSocket server = new ServerSocket(0)) {
            SmtpSsl smtp = new SmtpSsl("127.0.0.1", server.getLocalPort());
            smtp.setConnectionType(SmtpSsl.STARTTLS);
            try {
                smtp.connect();
                fail();
            } catch (SmtpException expected) {
                // the reply reader needs the masked charset
            }
            // A read of -1 means the client closed its end. The 5-second timeout turns a socket
            // left open into a test error instead of a hang.
            try (Socket peer = server.accept()) {
                peer.setSoTimeout(5000);
                assertEquals(-1, peer.getInputStream().read());
            }
        }
    }
}
