/*
 * Carries a fatal error message as the text of one line. Reading takes everything up to a newline
 * or the end of the stream as the message. Writing encodes the message in its charset and ends
 * with EOL.
 */
package com.elrorio.inet.scp.protocol.marshaling;

import com.elrorio.inet.scp.protocol.messages.FatalErrorMessage;
import com.elrorio.inet.scp.protocol.messages.Message;
import com.elrorio.util.Exceptions;
import com.elrorio.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FatalErrorMessageCodec extends CodecBase {

    public Message read(InputStream stream) throws IOException {
        try {
            String message = readLine(stream);
            // Any failure while reading the line goes through Exceptions.wrap before it leaves the
            // method.
            return new FatalErrorMessage(message);
        } catch (Exception e) {
            throw Exceptions.wrap(e);
        }
    }

    public void write(Message message, OutputStream stream) throws IOException {
        stream.write(StringUtils.getBytes(((FatalErrorMessage) message).message, Strings.CHARSET));
        stream.write(EOL);
    }

    private interface Strings {

        String CHARSET = decode("", 68, 116, 21, 72, 43);

    }
}
