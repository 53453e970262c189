/*
 * Holds and parses a version 3 status reply: a request id, a response code, a message and a
 * language tag. readFrom reads the id, then the code and the two strings in that order, and builds
 * the packet. It sets the id afterwards because the constructor takes none. writeTo appends the
 * message and tag after what the base status class writes, so the bytes leave in the order
 * readFrom reads them.
 */
package com.elrorio.inet.sftp.v3.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpStatus;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Flags;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpStatus3 extends SshFxpStatus {

    protected final String message;
    protected final String languageTag;

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        // The request id comes first on the wire and is read as a long; it is attached with setId
        // once the packet exists.
        long requestId = SshUint32.readLongFrom(in);
        SftpPacket packet = new SshFxpStatus3(
                SshUint32.readIntFrom(in), SshString.readValue(in, encoding), SshString.readValue(in, encoding));
        packet.setId(requestId);

        return packet;
    }

    public SshFxpStatus3(int responseCode, String message, String languageTag) {
        super(responseCode);
        Flags.check(message);
        Flags.check(languageTag);
        this.message = message;
        this.languageTag = languageTag;
    }

    public String getMessage() {
        return message;
    }

    public String getLanguageTag() {
        return languageTag;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        // The message and tag follow the base fields, in the same order readFrom reads them, so
        // writeTo and readFrom must change together.
        SshString.writeValue(message, encoding, out);
        SshString.writeValue(languageTag, encoding, out);
    }

    @Override
    public String toString() {
        int count = SshFxpStatus3.stringCount;
        // Joins the base text, the message and the language tag, with the two entries of strings
        // as separators placed before the message and before the tag.
        String result = new StringBuffer()
                .append(super.toString())
                .append(strings[0])
                .append(message)
                .append(strings[1])
                .append(languageTag)
                .append("")
                .toString();
        if (count != 0) {
            Flags.enabled = !Flags.enabled;
        }
        return result;
    }

    /**
     * The two separators used by toString, filled once by the static block below before any
     * instance can be printed.
     */
    private static final String[] strings;
    // XOR-decoded string constants
    static {
        // Each entry is computed by a loop over its characters and then interned, so strings[0]
        // and strings[1] are both set when the block assigns the array.
        String[] __tmp = new String[2];
        {
            char[] chars = "".toCharArray();
            for (int i = 0, n = chars.length; n > i; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 47;
                        break;
                    case 1:
                        key = 113;
                        break;
                    case 2:
                        key = 12;
                        break;
                    case 3:
                        key = 4;
                        break;
                    default:
                        key = 35;
                        break;
                }
                chars[i] ^= key;
            }
            __tmp[0] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            for (int i = 0, n = chars.length; n > i; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 47;
                        break;
                    case 1:
                        key = 113;
                        break;
                    case 2:
                        key = 12;
                        break;
                    case 3:
                        key = 4;
                        break;
                    default:
                        key = 35;
                        break;
                }
                chars[i] ^= key;
            }
            __tmp[1] = new String(chars).intern();
        }
        strings = __tmp;
    }

    public static int stringCount;
}
