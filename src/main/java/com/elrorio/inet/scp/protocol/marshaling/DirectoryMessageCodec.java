/*
 * Reads and writes a directory message as one text line. When reading, the first space-separated
 * field is kept as the mode, the second is skipped and the rest becomes the name. Writing formats
 * the mode and name through the pattern in its charset and ends with EOL.
 */
package com.elrorio.inet.scp.protocol.marshaling;

import com.elrorio.inet.scp.protocol.messages.DirectoryMessage;
import com.elrorio.inet.scp.protocol.messages.Message;
import com.elrorio.util.Exceptions;
import com.elrorio.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DirectoryMessageCodec extends CodecBase {

    public Message read(InputStream stream) throws IOException {
        try {
            String line = readLine(stream);
            // the name is the rest of the line after mode and size, spaces included
            String[] tokens = line.split(SPACE, 3);
            // A line with fewer than three fields fails on the array index here. The catch wraps
            // that the same way as read failures.
            return new DirectoryMessage(tokens[2], tokens[0]);
        } catch (Exception e) {
            throw Exceptions.wrap(e);
        }
    }

    public void write(Message message, OutputStream stream) throws IOException {
        DirectoryMessage directoryMessage = (DirectoryMessage) message;
        stream.write(StringUtils.getBytes(String.format(Strings.PATTERN, directoryMessage.mode, directoryMessage.name), Strings.CHARSET));
        stream.write(EOL);
    }

    private interface Strings {

        String CHARSET = decode("", 46, 34, 24, 70, 57);
        String PATTERN = decode("", 46, 34, 24, 70, 57);

    }
}
