/*
 * Turns an scp T line into a TimeMessage and writes one back through its toString text and the
 * line end.
 */
package com.elrorio.inet.scp.protocol.marshaling;

import com.elrorio.inet.scp.protocol.messages.Message;
import com.elrorio.inet.scp.protocol.messages.TimeMessage;
import com.elrorio.util.Exceptions;
import com.elrorio.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * T line: modification seconds, 0, access seconds, 0.
 */
public class TimeMessageCodec extends CodecBase {

    public Message read(InputStream stream) throws IOException {
        try {
            String[] fields = readLine(stream).split(SPACE);
            // Fields 0 and 2 carry the modification and access seconds and the zeros at 1 and 3
            // are skipped: "100 0 90 0" gives modification 100 and access 90.
            return new TimeMessage(Long.parseLong(fields[0]), Long.parseLong(fields[2]));
        } catch (Exception e) {
            throw Exceptions.wrap(e);
        }
    }

    public void write(Message message, OutputStream stream) throws IOException {
        stream.write(StringUtils.getBytes(message.toString(), CHARSET));
        stream.write(EOL);
    }
}
