/*
 * Reads big-endian, length-prefixed fields from a stream: 32-bit ints, byte strings with a 4-byte
 * length, text decoded with a fixed charset, and multiple-precision integers whose prefix counts
 * bits rather than bytes. A negative or huge length is reported as an IOException instead of an
 * array-size exception or an out-of-memory error.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.util.Flags;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class DataReader {

    private static final String errorMessage = decode("");

    private static final String charset = decode("");

    private final DataInputStream input;

    // Reverses the XOR masking applied to the string constants.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 60;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public DataReader(InputStream input) {
        Flags.checkNotNull(input);
        this.input = new DataInputStream(input);
    }

    public int readInt() throws IOException {
        // DataInputStream reads four bytes big-endian and throws EOFException if the stream ends
        // first.
        return input.readInt();
    }

    public byte[] readStringAsByteArray() throws IOException {
        try {
            // A negative length fails here with NegativeArraySizeException, and readFully throws
            // EOFException when fewer bytes remain than the length claims.
            byte[] result = new byte[input.readInt()];
            input.readFully(result);
            return result;
        } catch (NegativeArraySizeException e) {
            throw new IOException(errorMessage);
        } catch (OutOfMemoryError e) {
            throw new IOException(errorMessage);
        }
    }

    public String readString() throws IOException {
        return new String(readStringAsByteArray(), charset);
    }

    public BigInteger readMpint() throws IOException {
        // The bit count is rounded up to whole bytes: 1024 bits gives 1031 / 8 = 128 bytes and
        // 1025 gives 129. A count near Integer.MAX_VALUE overflows when 7 is added, which yields a
        // negative size that is caught below.
        int byteLength = (readInt() + 7) / 8;
        try {
            if (SSHComFormat.flag != 0 || byteLength != 0) {
                byte[] bytes = new byte[byteLength];
                input.readFully(bytes);
                return new BigInteger(prependSignByte(bytes));
            } else {
                // A zero bit count reads no bytes and returns zero, built from a single zero byte.
                byte[] bytes = new byte[1];
                return new BigInteger(bytes);
            }
        } catch (NegativeArraySizeException e) {
            throw new IOException(errorMessage);
        } catch (OutOfMemoryError e) {
            throw new IOException(errorMessage);
        }
    }

    private byte[] prependSignByte(byte[] data) {
        // When SSHComFormat.flag is zero and the first byte has its top bit set, a zero byte is
        // put in front so that BigInteger reads the data as unsigned: {0x80} becomes {0x00, 0x80},
        // which is 128 rather than -128.
        if (SSHComFormat.flag == 0 && data.length >= 1 && ((data[0] < 0) || SSHComFormat.flag != 0)) {
            byte[] result = new byte[data.length + 1];
            System.arraycopy(data, 0, result, 1, data.length);
            return result;
        }
        return data;
    }
}
