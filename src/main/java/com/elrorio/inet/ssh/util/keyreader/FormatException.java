package com.elrorio.inet.ssh.util.keyreader;

/**
 * A key file that is not of the format, or cannot be read with the passphrase.
 */
public class FormatException extends Exception {

    public FormatException(String message) {
        super(message);
    }
}
