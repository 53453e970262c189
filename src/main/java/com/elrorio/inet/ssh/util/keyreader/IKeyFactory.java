package com.elrorio.inet.ssh.util.keyreader;

import java.security.Key;

/**
 * Makes the cipher key and IV of an encrypted key file from its passphrase.
 */
public interface IKeyFactory {

    Key createKey(String algorithm, int length);

    byte[] createIv(int length);

    String getPassphrase();
}
