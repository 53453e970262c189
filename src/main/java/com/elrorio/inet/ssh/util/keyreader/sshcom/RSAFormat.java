/*
 * Rebuilds an RSA key pair from a record's plain key pair data by overriding SSHComFormat's
 * getAlgorithm and restoreKeyPair. It unwraps one length-prefixed block with DataReader and reads
 * three multiple-precision integers from it. It then builds public and private specs that share
 * the modulus.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.util.Flags;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RSAFormat extends SSHComFormat {

    private static final String algorithmName = decode("");

    // Reverses the XOR masking applied to the string constants.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 90;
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
        // Only the first length-prefixed string of the outer data is parsed.
        DataReader inner = new DataReader(new ByteArrayInputStream(outer.readStringAsByteArray()));
        // The stored order is public exponent, private exponent, then modulus. Each read consumes
        // the next integer, so reordering these lines would swap the values.
        BigInteger publicExponent = inner.readMpint();
        BigInteger privateExponent = inner.readMpint();
        BigInteger modulus = inner.readMpint();

        // Both specs take the modulus first, the reverse of the order in which it was read.
        final KeyPairSpec ret = new KeyPairSpec(algorithmName,
                new RSAPublicKeySpec(modulus, publicExponent),
                new RSAPrivateKeySpec(modulus, privateExponent));

        if (Flags.enabled) {
            SSHComFormat.flag++;
        }
        
        return ret;
    }
}
