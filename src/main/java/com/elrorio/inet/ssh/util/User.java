package com.elrorio.inet.ssh.util;

import com.elrorio.inet.ssh.util.keyreader.FormatException;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.security.KeyPair;

/**
 * An SSH user: name, password and key pair.
 */
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String password;
    private KeyPair keyPair;

    public User(String name, String password) {
        this.name = name;
        this.password = password;
    }

    public User(User other) {
        this(other.name, other.password);
        this.keyPair = other.keyPair;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }

    public void setKeyPair(KeyPair keyPair) {
        this.keyPair = keyPair;
    }

    /** Reads the key pair from a key file in one of the known formats. */
    public void setKeyPair(File file, String passphrase) throws FormatException, IOException {
        this.keyPair = new KeyPairAssembler().restoreKeyPair(file, passphrase);
    }

    /** Reads the key pair from the contents of a key file. */
    public void setKeyPair(String contents, String passphrase) throws FormatException {
        this.keyPair = new KeyPairAssembler().restoreKeyPair(contents, passphrase);
    }

    @Override
    public String toString() {
        return name;
    }
}
