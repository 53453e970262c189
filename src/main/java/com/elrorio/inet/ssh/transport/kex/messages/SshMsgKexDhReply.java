/*
 * Models the server's Diffie-Hellman reply, message number 31. Its body is the host key blob as an
 * SSH string, the public value f as an mpint and the signature blob as an SSH string. readFrom and
 * writeTo use this same order, and writeTo writes it after whatever Message.writeTo emits. The
 * blobs stay raw bytes here and are not parsed.
 */
package com.elrorio.inet.ssh.transport.kex.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Flags;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public class SshMsgKexDhReply extends Message {

    /**
     * Number 31 is SSH_MSG_KEXDH_REPLY in the SSH transport protocol.
     */
    public static final int TYPE = 31;
    public static int toggleCount;
    private static final String[] text;


    static {
        String[] ra = {decode(""), decode("")};
        text = ra;
    }

    // Strings are stored XOR-masked and unmasked when the class loads.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 9;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 70;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public static SshMsgKexDhReply readFrom(InputStream in) throws IOException {
        Flags.notNull(in);
        // Fields are read in wire order: host key string, then f, then the signature string.
        // Swapping any read would misparse the rest of the stream.
        byte keyBlob[] = SshString.readValue(in);
        BigInteger f = SshMpint.readBigIntegerFrom(in);
        byte signatureBlob[] = SshString.readValue(in);
        return new SshMsgKexDhReply(keyBlob, f, signatureBlob);
    }

    private final byte serverHostKey[];
    private final BigInteger sharedValue;
    private final byte signature[];


    public SshMsgKexDhReply(byte keyBlob[], BigInteger f, byte signatureBlob[]) {
        super(TYPE);
        int toggleCount0 = toggleCount;
        Flags.notNull(keyBlob);
        Flags.notNull(f);
        Flags.notNull(signatureBlob);
        // The arrays are stored as passed, without copying, and the getters return these same
        // arrays. Changes a caller makes to them later therefore show through this message.
        serverHostKey = keyBlob;
        sharedValue = f;
        signature = signatureBlob;
        if (toggleCount0 != 0)
            Flags.toggle = !Flags.toggle;
    }


    public byte[] getServerHostKey() {
        return serverHostKey;
    }

    public BigInteger getF() {
        return sharedValue;
    }

    public byte[] getSignature() {
        return signature;
    }


    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshString.writeValue(serverHostKey, out);
        SshMpint.writeBigIntegerTo(sharedValue, out);
        SshString.writeValue(signature, out);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(text[0]);
        // Only the two labels and f are printed; the host key and signature bytes are left out.
        sb.append(text[1]).append(sharedValue);
        String retStr = sb.toString();
        if (Flags.toggle)
            toggleCount++;
        return retStr;
    }
}
