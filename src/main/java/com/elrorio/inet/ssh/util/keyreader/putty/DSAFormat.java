/*
 * Reads a PuTTY DSA key: the four public integers come from the public blob, whose key type string
 * PuttyFormat has already skipped, and x comes from the private blob. Both Java specs share p, q
 * and g.
 */
package com.elrorio.inet.ssh.util.keyreader.putty;

import com.elrorio.inet.ssh.transport.keyformat.DSSKeyFormat;
import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.DataInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

/**
 * PuTTY DSA keys: public p, q, g and y; private x.
 */
public class DSAFormat extends PuttyFormat {

    protected String getKeyType() {
        return DSSKeyFormat.ALGORITHM;
    }

    protected KeyPairSpec toSpec(DataInputStream publicBlob, DataInputStream privateBlob) throws IOException {
        // The reads must follow the file order p, q, g, y; changing their order would swap the
        // domain parameters.
        BigInteger p = SshMpint.readBigIntegerFrom(publicBlob);
        BigInteger q = SshMpint.readBigIntegerFrom(publicBlob);
        BigInteger g = SshMpint.readBigIntegerFrom(publicBlob);
        BigInteger y = SshMpint.readBigIntegerFrom(publicBlob);
        BigInteger x = SshMpint.readBigIntegerFrom(privateBlob);
        return new KeyPairSpec(DSSKeyFormat.JAVA_ALGORITHM, new DSAPublicKeySpec(y, p, q, g), new DSAPrivateKeySpec(x, p, q, g));
    }
}
