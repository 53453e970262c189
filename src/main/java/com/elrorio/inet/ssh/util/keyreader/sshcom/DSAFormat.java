/*
 * Rebuilds a DSA key pair from a record's plain key pair data by overriding SSHComFormat's
 * getAlgorithm and restoreKeyPair. restoreKeyPair takes one length-prefixed block from the data
 * with a DataReader and reads that block's multiple-precision integers in a fixed order with a
 * second reader.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.util.Flags;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public class DSAFormat extends SSHComFormat {

    private static final String algorithmName = decode("");

    // Reverses the XOR masking applied to the string constants.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key cycles through five values by position, so index 7 uses 7 % 5 = 2 and key
            // 93; applying the same XOR twice gives back the input.
            switch (index % 5) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 33;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 24;
                    break;
                default:
                    key = 47;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    protected String getAlgorithm() {
        return algorithmName;
    }

    @Override
    protected KeyPairSpec restoreKeyPair(Record record) throws IOException {
        DataReader outer = new DataReader(new ByteArrayInputStream(record.getKeyPairData()));
        // The integers sit inside this one length-prefixed string, and any bytes after it in the
        // outer data are not read.
        DataReader inner = new DataReader(new ByteArrayInputStream(outer.readStringAsByteArray()));
        // the first value is not used
        inner.readMpint();
        // These reads must stay in the order p, g, q, y, x because each readMpint consumes the
        // next bytes of the stream.
        BigInteger p = inner.readMpint();
        BigInteger g = inner.readMpint();
        BigInteger q = inner.readMpint();
        BigInteger y = inner.readMpint();
        BigInteger x = inner.readMpint();
        // Both spec constructors take the key value first and then p, q, g, which is not the order
        // read above.
        KeyPairSpec spec = new KeyPairSpec(algorithmName, new DSAPublicKeySpec(y, p, q, g), new DSAPrivateKeySpec(x, p, q, g));
        if (SSHComFormat.flag != 0) {
            Flags.enabled = !Flags.enabled;
        }
        return spec;
    }
}
