/*
 * Turns an scp C line into a FileMessage of mode, length and name, and writes a message back as
 * its text plus the line end.
 */
package com.elrorio.inet.scp.protocol.marshaling;

import com.elrorio.inet.scp.protocol.messages.FileMessage;
import com.elrorio.inet.scp.protocol.messages.Message;
import com.elrorio.util.Exceptions;
import com.elrorio.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * C line: mode, length and name; the name is the rest of the line.
 */
public class FileMessageCodec extends CodecBase {

    public Message read(InputStream stream) throws IOException {
        try {
            // The limit of three keeps spaces inside the name; too few fields or a length that is
            // no number fails and is rethrown through Exceptions.wrap.
            String[] fields = readLine(stream).split(SPACE, 3);
            return new FileMessage(fields[0], Long.parseLong(fields[1]), fields[2]);
        } catch (Exception e) {
            throw Exceptions.wrap(e);
        }
    }

    public void write(Message message, OutputStream stream) throws IOException {
        stream.write(StringUtils.getBytes(message.toString(), CHARSET));
        stream.write(EOL);
    }
}
