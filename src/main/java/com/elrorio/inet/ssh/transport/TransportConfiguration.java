package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.keyformat.DSSKeyFormat;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.util.HostKeyVerifier;
import com.elrorio.util.Logger;

import java.io.PrintStream;

/**
 * Settings of an SSH transport: the algorithms offered, the host key format and verifier, tracing.
 * The key exchange and host key names are those of the key exchange and key format in use.
 */
public class TransportConfiguration {

    private volatile Logger.Level loggerLevel = Logger.Level.OFF;
    private volatile PrintStream loggerStream = System.out;
    private String[] ciphers = {"aes128-ctr", "aes256-ctr"};
    private String[] macs = {"hmac-sha2-256", "hmac-sha1"};
    private String[] compressions = {"none"};
    private KeyFormat keyFormat = new DSSKeyFormat();
    private HostKeyVerifier hostKeyVerifier = new NullHostKeyVerifier();
    private boolean validateServerKey = true;

    public void setLoggerLevel(Logger.Level level) {
        this.loggerLevel = level;
    }

    public void setLoggerStream(PrintStream stream) {
        this.loggerStream = stream;
    }

    public Logger createLogger() {
        return new Logger(loggerLevel, loggerStream);
    }

    public KeyFormat getKeyFormat() {
        return keyFormat;
    }

    public void setKeyFormat(KeyFormat keyFormat) {
        this.keyFormat = keyFormat;
    }

    public HostKeyVerifier getHostKeyVerifier() {
        return hostKeyVerifier;
    }

    public void setHostKeyVerifier(HostKeyVerifier hostKeyVerifier) {
        this.hostKeyVerifier = hostKeyVerifier != null ? hostKeyVerifier : new NullHostKeyVerifier();
    }

    /** Whether the signature of the exchange hash by the host key is checked. */
    public boolean isValidateServerKey() {
        return validateServerKey;
    }

    public void setValidateServerKey(boolean validateServerKey) {
        this.validateServerKey = validateServerKey;
    }

    SshMsgKexInit createKexInit(String keyExchange, String hostKeyFormat) {
        return new SshMsgKexInit(new String[] {keyExchange}, new String[] {hostKeyFormat}, ciphers, macs, compressions);
    }
}
