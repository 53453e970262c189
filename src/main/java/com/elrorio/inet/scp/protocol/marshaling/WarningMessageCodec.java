/*
 * Reads a warning's text line into a WarningMessage; writing adds the leading byte 1 that reading
 * leaves out.
 */
package com.elrorio.inet.scp.protocol.marshaling;

import com.elrorio.inet.scp.protocol.messages.Message;
import com.elrorio.inet.scp.protocol.messages.WarningMessage;
import com.elrorio.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A warning: byte 1 and a line of text.
 */
public class WarningMessageCodec extends CodecBase {

    public Message read(InputStream stream) throws IOException {
        return new WarningMessage(readLine(stream));
    }

    public void write(Message message, OutputStream stream) throws IOException {
        stream.write(1);
        // Only a WarningMessage passes this cast; any other message type throws
        // ClassCastException.
        stream.write(StringUtils.getBytes(((WarningMessage) message).message, CHARSET));
        stream.write(EOL);
    }
}
