/*
 * Holds the parsed parts of a key file. It copies the header map and all three arrays when built
 * and hands out data only as a copy, so callers cannot change its state.
 */
package com.elrorio.inet.ssh.util.keyreader.vandyke;

import java.util.HashMap;
import java.util.Map;

/**
 * The parts of a VanDyke private key file.
 */
public class Record {

    private final String algorithm;
    private final String comment;
    private final Map headers;
    private final byte[] cipherMode;
    private final byte[] iv;
    private final byte[] data;

    public Record(String algorithm, String comment, Map headers, byte[] cipherMode, byte[] iv, byte[] data) {
        this.algorithm = algorithm;
        this.comment = comment;
        this.headers = new HashMap(headers);
        // headers, cipherMode, iv and data must not be null; a null one throws
        // NullPointerException during construction.
        this.cipherMode = cipherMode.clone();
        this.iv = iv.clone();
        this.data = data.clone();
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public String getComment() {
        return comment;
    }

    public byte[] getData() {
        return data.clone();
    }

    /** Encrypted unless the cipher mode is empty or "none". */
    public boolean isEncrypted() {
        // The bytes are decoded with the platform charset and compared ignoring case, so "NONE"
        // also means unencrypted.
        return cipherMode.length > 0 && !new String(cipherMode).equalsIgnoreCase("none");
    }
}
