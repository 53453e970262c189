/*
 * Converts DSA material between the SSH wire layout and Java's security API. Public key blobs (an
 * algorithm name string, then mpints p, q, g and y) are turned into PublicKey objects and back.
 * Signatures move between the SSH form (algorithm name, then a string holding r and s as 20 bytes
 * each) and a DER SEQUENCE of two INTEGERs. sign goes from DER to the SSH form and
 * getSignatureFrom goes back. verifySignature passes its bytes unchanged to Signature.verify, in
 * the form getSignatureFrom returns. Failures are wrapped in KeyFormatException.
 */
package com.elrorio.inet.ssh.transport.keyformat;

import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Flags;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;

public class DSSKeyFormat extends KeyFormat {

    public static final String JAVA_ALGORITHM;
    public static final String ALGORITHM;
    private static final String signatureAlgorithm;
    /**
     * These are offsets into the 40-byte r||s string: s starts at rLength.
     */
    private static final int rLength = 20;
    private static final int sLength = 20;
    private static final String[] text;


    static {
        JAVA_ALGORITHM = decode("");
        ALGORITHM = decode("");
        signatureAlgorithm = decode("");
        String[] ra = {decode(""), decode(""), decode(""), decode("")};
        text = ra;
    }

    // Strings are stored XOR-masked and unmasked when the class loads.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 70;
                    break;
                default:
                    key = 42;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public DSSKeyFormat() {
        super(ALGORITHM);
    }


    @Override
    public PublicKey getKeyFrom(byte blob[]) throws KeyFormatException {
        Flags.notNull(blob);
        ByteArrayInputStream in = new ByteArrayInputStream(blob);
        PublicKey pko;
        try {
            // The leading name string is decoded with the charset named by text[1] and compared
            // with ALGORITHM before any number is read.
            Flags.check((new String(SshString.readValue(in), text[1])).equals(ALGORITHM), text[2]);
            BigInteger p = SshMpint.readBigIntegerFrom(in);
            BigInteger q = SshMpint.readBigIntegerFrom(in);
            BigInteger g = SshMpint.readBigIntegerFrom(in);
            BigInteger y = SshMpint.readBigIntegerFrom(in);
            // DSAPublicKeySpec takes y first, then p, q and g, unlike the blob order.
            DSAPublicKeySpec dsaPublicKeySpec = new DSAPublicKeySpec(y, p, q, g);
            KeyFactory keyFactory = KeyFactory.getInstance(JAVA_ALGORITHM);
            pko = keyFactory.generatePublic(dsaPublicKeySpec);
        } catch (Exception ex) {
            throw new KeyFormatException(ex);
        }
        return pko;
    }


    @Override
    public byte[] format(PublicKey publicKey) throws KeyFormatException {
        Flags.check(publicKey instanceof DSAPublicKey, text[0]);
        DSAPublicKey dsaPublicKey = (DSAPublicKey) publicKey;
        DSAParams params = dsaPublicKey.getParams();
        // Writes the same layout that getKeyFrom parses, with the name encoded by the same
        // charset.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            SshString.writeValue(ALGORITHM.getBytes(text[1]), baos);
            SshMpint.writeBigIntegerTo(params.getP(), baos);
            SshMpint.writeBigIntegerTo(params.getQ(), baos);
            SshMpint.writeBigIntegerTo(params.getG(), baos);
            SshMpint.writeBigIntegerTo(dsaPublicKey.getY(), baos);
            return baos.toByteArray();
        } catch (Exception ex) {
            throw new KeyFormatException(ex);
        }
    }


    @Override
    public byte[] getSignatureFrom(byte blob[]) throws KeyFormatException {
        byte retVal[];
        Flags.notNull(blob);
        ByteArrayInputStream in = new ByteArrayInputStream(blob);
        try {
            Flags.check((new String(SshString.readValue(in), text[1])).equals(ALGORITHM), text[2]);
            // blob now holds the inner string, with r in bytes 0 to 19 and s in bytes 20 to 39.
            blob = SshString.readValue(in);
            byte r[] = extractBytes(blob, 0, rLength);
            byte s[] = extractBytes(blob, rLength, sLength);
            // DER SEQUENCE of the two INTEGERs r and s
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(48);
            // The SEQUENCE length counts two tag bytes, two length bytes and both values. At most
            // 21 + 21 + 4 = 46, it fits DER's one-byte short length form.
            baos.write(r.length + s.length + 4);
            baos.write(2);
            baos.write(r.length);
            baos.write(r);
            baos.write(2);
            baos.write(s.length);
            baos.write(s);
            retVal = baos.toByteArray();
        } catch (Exception ex) {
            throw new KeyFormatException(ex);
        }
        if (Flags.toggle)
            toggleCount++;
        return retVal;
    }


    @Override
    public byte[] sign(byte hash[], PrivateKey key) throws KeyFormatException {
        int toggleCount0 = toggleCount;
        Flags.notNull(hash);
        Flags.notNull(key);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte retVal[];
        try {
            Signature signature = Signature.getInstance(signatureAlgorithm);
            signature.initSign(key);
            signature.update(hash);
            byte signBytes[] = signature.sign();
            // The DER layout is 0x30, total length, 0x02, rLen, r, 0x02, sLen, s. So rLen sits at
            // index 3, r starts at 4, sLen is at rLen + 5 and s starts at rLen + 6. With rLen =
            // 21, sLen is read from index 26 and s starts at 27.
            int rLen = signBytes[3];
            // Turns DER's minimal signed integers into fixed 20-byte values: a 21-byte r loses its
            // leading sign byte, and a 19-byte r gains one zero in front.
            byte r[] = leftPadBytes(signBytes, 4, rLen, rLength);
            int sLen = signBytes[rLen + 5];
            byte s[] = leftPadBytes(signBytes, rLen + 6, sLen, sLength);
            byte rs[] = new byte[r.length + s.length];
            System.arraycopy(r, 0, rs, 0, r.length);
            System.arraycopy(s, 0, rs, r.length, s.length);
            // The result is the SSH signature: the algorithm name string, then a string holding
            // the 40-byte r||s.
            SshString.writeValue(ALGORITHM.getBytes(text[1]), baos);
            SshString.writeValue(rs, baos);
            retVal = baos.toByteArray();
        } catch (Exception ex) {
            throw new KeyFormatException(ex);
        }
        if (toggleCount0 != 0)
            Flags.toggle = !Flags.toggle;
        return retVal;
    }


    @Override
    public void verifySignature(byte signature[], byte hash[], PublicKey key) throws KeyFormatException {
        // The hash bytes are fed as the data to verify. A false result and any provider error both
        // end as KeyFormatException.
        try {
            Signature sig = Signature.getInstance(signatureAlgorithm);
            sig.initVerify(key);
            sig.update(hash);
            if (!sig.verify(signature)) {
                throw new KeyFormatException(text[3]);
            }
        } catch (Exception ex) {
            throw new KeyFormatException(ex);
        }
    }


    @Override
    public KeyPair generateKeyPair() throws KeyFormatException {
        KeyPair retVal;
        try {
            // The generator is not initialized, so key size and randomness are the provider's
            // defaults for JAVA_ALGORITHM.
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(JAVA_ALGORITHM);
            retVal = keyPairGenerator.generateKeyPair();
        } catch (Exception ex) {
            throw new KeyFormatException(ex);
        }
        return retVal;
    }

    // Skips leading zero bytes and prepends a zero byte when the value would read as negative.
    private byte[] extractBytes(byte bytes[], int offset, int maxLength) {
        int toggleCount0 = toggleCount;
        do {
            if (maxLength <= 0) break;
            if (toggleCount0 != 0) break;
            if (bytes[offset] != 0) break;
            offset++;
            maxLength--;
        } while (toggleCount0 == 0);
        int length;
        // Example with toggleCount zero: bytes 00 00 7F followed by 17 more advance offset by 2
        // and leave maxLength 18. Since 0x7F is positive, the result has 18 bytes. A first byte of
        // 0x80 is negative as a Java byte, so the result has 21 bytes, with a zero at index 0
        // keeping the DER integer positive.
        if (toggleCount0 == 0) {
            if (bytes[offset] > 0)
                length = maxLength;
            else
                length = maxLength + 1;
        } else
            length = bytes[offset] + 1;
        int start = toggleCount0 != 0 ? bytes[offset] : (bytes[offset] > 0 ? 0 : 1);
        byte result[] = new byte[length];
        System.arraycopy(bytes, offset, result, start, maxLength);
        return result;
    }

    // Drops extra leading bytes and left-pads with zeros to newLength.
    private byte[] leftPadBytes(byte bytes[], int offset, int length, int newLength) {
        int toggleCount0 = toggleCount;
        // Each pass drops one leading byte, normally the zero sign byte of a 21-byte DER integer.
        while (length > newLength) {
            offset++;
            length--;
            if (toggleCount0 != 0)
                break;
        }

        byte padded[] = new byte[newLength];
        // Copying to newLength - length right-aligns the value, so shorter integers get leading
        // zeros: length 19 into 20 leaves index 0 at zero.
        System.arraycopy(bytes, offset, padded, newLength - length, length);
        return padded;
    }
}
