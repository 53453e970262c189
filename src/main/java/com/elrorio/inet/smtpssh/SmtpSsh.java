/*
 * Sends SMTP over an SSH tunnel: the inherited Smtp protocol methods run on streams opened through
 * an IpClientSsh. connect() must run first; it opens the tunnel, reads the server greeting and
 * sends a greeting command naming this host. disconnect() sends a closing command, closes the
 * tunnel and clears the streams.
 */
package com.elrorio.inet.smtpssh;

import com.elrorio.inet.ipclientssh.IpClientSsh;
import com.elrorio.inet.smtp.Smtp;
import com.elrorio.inet.smtp.SmtpException;
import com.elrorio.inet.ssh.util.SshParameters;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class SmtpSsh extends Smtp {

    public SmtpSsh(String hostname) {
        super(hostname);
    }

    public SmtpSsh(SshParameters sshParameters, String hostname) {
        super(hostname);
        this.sshParameters = sshParameters;
    }

    public SmtpSsh() {
    }

    @Override
    public void connect() throws SmtpException {
        try {
            // The SSH parameters are passed as they are, so with the no-argument or hostname-only
            // constructors they stay unset unless setSshParameters was called.
            ipClient = new IpClientSsh(sshParameters, hostname, port, timeout);
            ipClient.connect();
            smtpIn = new BufferedReader(new InputStreamReader(ipClient.getInputStream(), messages[0]));
            smtpOut = new BufferedOutputStream(ipClient.getOutputStream());
            fireSmtpConnected(hostname);
            // The server's opening reply has to be consumed before any command is written.
            readResponse();
            String helo = null;
            // fall back to the local host name when no HELO address is configured
            if (heloAddress == null ||
                    heloAddress.trim().length() == 0)
                try {
                    helo = InetAddress.getLocalHost().getHostName();
                } catch (UnknownHostException e) {
                    helo = messages[1];
                }
            else
                helo = heloAddress;
            // If the command built from messages[3] or its reply throws, the one built from
            // messages[2] is sent with the same name; a second failure goes to the outer handler.
            try {
                writeCommand(smtpOut, messages[3] + helo);
                readResponse();
            } catch (Exception ex) {
                writeCommand(smtpOut, messages[2] + helo);
                readResponse();
            }
        } catch (Exception ex) {
            // Any failure closes the tunnel if one exists and is rethrown as SmtpException with
            // the cause kept.
            if (ipClient != null) {
                ipClient.disconnect();
            }
            throw new SmtpException(ex.getMessage(), ex);
        }
    }

    @Override
    public void disconnect() throws SmtpException {
        synchronized (this) {
            try {
                // A null writer means there is no open session, so only the disconnected event
                // fires.
                if (smtpOut != null) {
                    try {
                        writeCommand(smtpOut, messages[4]);
                        readResponse();
                    } finally {
                        ipClient.disconnect();
                        smtpOut = null;
                        smtpIn = null;
                        smtpConn = null;
                    }
                }
            } catch (Exception ex) {
                throw new SmtpException(ex.getMessage(), ex);
            } finally {
                fireSmtpDisconnected(hostname);
            }
        }
    }

    public SshParameters getSshParameters() {
        return sshParameters;
    }

    public void setSshParameters(SshParameters sshParameters) {
        this.sshParameters = sshParameters;
    }

    private SshParameters sshParameters;
    private IpClientSsh ipClient;
    private static final String[] messages;

    static {
        messages = new String[]{"".intern(),
                "".intern(), "".intern(), "".intern(), "".intern(),
        };
    }
}
