/*
 * Handles the end-of-directory message as a single newline byte. Reading demands that the next
 * byte be EOL and fails otherwise. Writing emits only EOL.
 */
package com.elrorio.inet.scp.protocol.marshaling;

import com.elrorio.inet.scp.protocol.messages.EndDirectoryMessage;
import com.elrorio.inet.scp.protocol.messages.Message;
import com.elrorio.util.codec.io.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EndDirectoryMessageCodec extends CodecBase {

    public Message read(InputStream stream) throws IOException {
        // Masking keeps the low eight bits, so the byte is compared with EOL as an unsigned value.
        if ((StreamUtils.readByte(stream) & 0xff) != EOL) {
            throw new IOException(Strings.TEXT);
        }
        return new EndDirectoryMessage();
    }

    public void write(Message message, OutputStream stream) throws IOException {
        stream.write(EOL);
    }

    private interface Strings {

         String TEXT = decode("", 27, 15, 91, 127, 17);

    }
}
