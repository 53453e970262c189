/*
 * Models the key-exchange message that carries the Diffie-Hellman public value e: message number
 * 30, with one mpint as its body. readFrom expects the stream to be positioned at that mpint and
 * builds the message from it. writeTo emits whatever Message.writeTo writes, followed by the same
 * mpint.
 */
package com.elrorio.inet.ssh.transport.kex.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.util.Flags;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public class SshMsgKexDhInit extends Message {

    /**
     * Number 30 is SSH_MSG_KEXDH_INIT in the SSH transport protocol.
     */
    public static final int TYPE = 30;
    private static final String text;


    static {
        text = decode("");
    }

    // Strings are stored XOR-masked and unmasked when the class loads.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The five keys repeat by position, so character i uses the key for i mod 5. Because
            // XOR undoes itself, the same routine both masks and unmasks.
            switch (index % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 96;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 67;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public static SshMsgKexDhInit readFrom(InputStream in) throws IOException {
        Flags.notNull(in);
        BigInteger e = SshMpint.readBigIntegerFrom(in);
        return new SshMsgKexDhInit(e);
    }

    private final BigInteger publicValue;


    public SshMsgKexDhInit(BigInteger e) {
        super(TYPE);
        Flags.notNull(e);
        publicValue = e;
    }


    public BigInteger getE() {
        return publicValue;
    }


    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshMpint.writeBigIntegerTo(publicValue, out);
    }

    @Override
    public String toString() {
        // The BigInteger is appended in decimal through its toString.
        return text + publicValue;
    }
}
