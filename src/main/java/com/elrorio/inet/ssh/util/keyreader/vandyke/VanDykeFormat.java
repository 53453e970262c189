/*
 * Restores a key pair from a text block. The block has a header line, optional name/value header
 * lines, a Base64 body and a footer line. `readLines` checks the header line, strips the footer
 * line and returns the lines between them. `parseHeaders` moves the leading header lines into a
 * map. `parseRecord` joins the remaining lines, decodes them and reads a binary record.
 * `restoreKeyPair` rejects encrypted records and lets the concrete subclass turn the record into a
 * key pair. The prefixes, charset name and messages are static values built once, in the static
 * initializer.
 */
package com.elrorio.inet.ssh.util.keyreader.vandyke;

import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.inet.util.Base64;
import com.elrorio.util.Flags;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply the algorithm name and the conversion of a `Record` into a `KeyPairSpec`;
 * `equals` compares only concrete classes, so any two instances of one subclass are equal.
 */
public abstract class VanDykeFormat implements KeyPairFormat {

    /**
     * The first line of the input must start with this; `readLines` checks it.
     */
    private static final String headerPrefix;

    /**
     * The last line of the input must start with this; `readLines` checks it.
     */
    private static final String footerPrefix;

    private static final String empty = "";

    /**
     * Charset name that `parseRecord` uses to turn the encoded bytes into text.
     */
    private static final String charset;

    private final Base64 base64 = new Base64();

    /**
     * Shared by all instances; when true, the loops in `readLines` and `parseRecord` stop after
     * one line, and `parseHeaders` returns its first separator position at once.
     */
    public static boolean debugFlag = false;

    /**
     * Index 0 is used for malformed input, 1 for a missing header line and 2 for an encrypted
     * record.
     */
    private static final String[] messages;

    /**
     * Restores an <code>KeyPair</code> from byte array.
     * 
     * @param encoded
     *            encoded source.
     * @param password
     *            password to be used for decryption.
     * @return restored keypair.
     * @throws IllegalArgumentException
     *             if encoded is not of expected format.
     * @throws FormatException
     *             if the record is encrypted or in case of any underlying error
     */
    public KeyPair restoreKeyPair(byte[] encoded, String password)
            throws FormatException {
        Flags.checkNotNull(encoded);
        Flags.checkNotNull((Object) password);
        // Malformed input leaves here as `IllegalArgumentException`; only the failures inside the
        // try below are wrapped as `FormatException`.
        Record record = parseRecord(encoded);
        try {
            // An encrypted record is refused before the subclass ever sees it.
            if (record.isEncrypted()) {
                throw new FormatException(messages[2]);
            }
            return restoreKeyPair(record).toKeyPair();
        } catch (IOException e) {
            // Only the message is carried over; the caught exception is not attached as a cause.
            throw new FormatException(e.getMessage());
        } catch (GeneralSecurityException e) {
            throw new FormatException(e.getMessage());
        }
    }

    protected abstract KeyPairSpec restoreKeyPair(Record record)
            throws IOException;

    protected abstract String getAlgorithm();

    private Record parseRecord(byte[] encoded) {
        boolean debug = debugFlag;
        Flags.checkNotNull(encoded);
        try {
            // Any failure in this block, such as a short body, bad Base64 or a missing footer,
            // surfaces as `IllegalArgumentException` with `messages[0]`, and the cause is dropped.
            String contents = new String(encoded, charset);
            String[] lines = readLines(contents);
            Map headers = new HashMap();
            int headersLastIndex = parseHeaders(lines, headers);
            StringBuffer buffer = new StringBuffer();
            // Body lines are joined with no separators, so a Base64 body wrapped over several
            // lines decodes as a single text.
            int i = headersLastIndex;
            while (i < lines.length) {
                buffer.append(lines[i++]);
                if (debug) {
                    break;
                }
            }
            String dataStr = buffer.toString();
            byte[] data = base64.decode(dataStr.toCharArray());
            DataReader dataReader = new DataReader(new ByteArrayInputStream(
                    data));
            // The leading int is read and discarded; the four length-prefixed fields that follow
            // must be read in exactly this order.
            dataReader.readInt();
            byte[] cipherMode = dataReader.readStringAsByteArray();
            String comment = dataReader.readString();
            byte[] inVector = dataReader.readStringAsByteArray();
            byte[] keyData = dataReader.readStringAsByteArray();
            return new Record(getAlgorithm(), comment, headers, cipherMode,
                    inVector, keyData);
        } catch (Exception e) {
            throw new IllegalArgumentException(messages[0]);
        }
    }

    /**
     * Returns only the lines between the header and footer lines. For example, a header, three
     * body lines and a footer yield three lines.
     */
    private String[] readLines(String lines) throws IOException {
        boolean debug = debugFlag;
        BufferedReader reader = new BufferedReader(new StringReader(lines));
        String firstLine = reader.readLine();
        boolean initialCondition = firstLine != null
                && firstLine.startsWith(headerPrefix);
        Flags.checkArgument(initialCondition, messages[1]);
        List lineArr = new ArrayList();
        String line = reader.readLine();
        // Collects every remaining line until `readLine` returns null, then removes the last
        // collected line and requires it to start with the footer prefix. With no lines after the
        // header the list is empty and `remove(-1)` throws `IndexOutOfBoundsException`.
        while (true) {
            if (line != null) {
                lineArr.add(line);
                line = reader.readLine();
                if (debug) {
                    break;
                }
                if (!debug) {
                    continue;
                }
            }

            Flags.checkArgument(
                    ((String) lineArr.remove(lineArr.size() - 1))
                            .startsWith(footerPrefix), messages[0]);
            break;
        }
        return (String[]) lineArr.toArray(new String[lineArr.size()]);
    }

    /**
     * Parses caller lines while it's not found empty header. Fills header with
     * lines parsed pairs.
     * 
     * @param lines
     *            source lines to parse headers from.
     * @param header
     *            object to fill with parsed headers.
     * @return index of the first line after the headers.
     */
    private int parseHeaders(String[] lines, Map header) {
        boolean debug = debugFlag;
        int i = 0;
        // An empty `lines` array fails here with `ArrayIndexOutOfBoundsException`, which
        // `parseRecord` catches.
        int empty_pos = lines[i].indexOf(empty);
        while (i < lines.length) {
            if (debug || debug) {
                return empty_pos;
            }
            // A negative separator position marks the first non-header line, and its index is
            // returned.
            if (empty_pos < 0) {
                break;
            }
            String name = lines[i].substring(0, empty_pos);
            String value = "";
            // The value skips the single separator character. For example, with the separator at 4
            // in a 10-character line, the value is characters 5 to 9; with it at 9, the value
            // stays empty.
            if (empty_pos < lines[i].length() - 1) {
                value = lines[i].substring(empty_pos + 1);
            }
            header.put(name.trim(), value.trim());
            i++;
            // If every line is a header line, `i` reaches `lines.length` here and the access
            // throws, so a body is required.
            empty_pos = lines[i].indexOf(empty);
            if (debug) {
                break;
            }
        }
        return i;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Instances of different subclasses are never equal, even when their state matches.
        return getClass().equals(obj.getClass());
    }

    static {
        // Each constant is rebuilt by combining every character with `mask(i)` through XOR. The
        // order is charset, header prefix, footer prefix, then messages 2, 1 and 0.
        char[] cArray3 = "".toCharArray();
        for (int i = 0, len = cArray3.length; i < len; i++) {
            cArray3[i] ^= mask(i);
        }
        charset = new String(cArray3).intern();
        char[] cArray4 = "".toCharArray();
        for (int i = 0, len = cArray4.length; i < len; i++) {
            cArray4[i] ^= mask(i);
        }
        headerPrefix = new String(cArray4).intern();
        char[] cArray5 = "".toCharArray();
        for (int i = 0, len = cArray5.length; i < len; i++) {
            cArray5[i] ^= mask(i);
        }
        footerPrefix = new String(cArray5).intern();
        String[] inary = new String[3];
        char[] cArray = "".toCharArray();
        for (int i = 0, len = cArray.length; i < len; i++) {
            cArray[i] ^= mask(i);
        }
        inary[2] = new String(cArray).intern();
        char[] cArray1 = "".toCharArray();
        for (int i = 0, len = cArray1.length; i < len; i++) {
            cArray1[i] ^= mask(i);
        }
        inary[1] = new String(cArray1).intern();
        char[] cArray2 = "".toCharArray();
        for (int i = 0, len = cArray2.length; i < len; i++) {
            cArray2[i] ^= mask(i);
        }
        inary[0] = new String(cArray2).intern();
        messages = inary;
    }

    /** Key used to decode the character at the given position of a stored string. */
    private static char mask(int index) {
        // Cycles through five values by position; for example, index 7 gives 7 % 5 = 2 and so 115.
        switch (index % 5) {
        case 0:
            return 75;
        case 1:
            return 124;
        case 2:
            return 115;
        case 3:
            return 62;
        default:
            return 10;
        }
    }
}
