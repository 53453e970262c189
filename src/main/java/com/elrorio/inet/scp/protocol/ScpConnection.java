package com.elrorio.inet.scp.protocol;

import com.elrorio.inet.scp.protocol.marshaling.DirectoryMessageCodec;
import com.elrorio.inet.scp.protocol.marshaling.EndDirectoryMessageCodec;
import com.elrorio.inet.scp.protocol.marshaling.FatalErrorMessageCodec;
import com.elrorio.inet.scp.protocol.marshaling.FileMessageCodec;
import com.elrorio.inet.scp.protocol.marshaling.TimeMessageCodec;
import com.elrorio.inet.scp.protocol.marshaling.WarningMessageCodec;
import com.elrorio.inet.scp.protocol.messages.DirectoryMessage;
import com.elrorio.inet.scp.protocol.messages.EndDirectoryMessage;
import com.elrorio.inet.scp.protocol.messages.FatalErrorMessage;
import com.elrorio.inet.scp.protocol.messages.FileMessage;
import com.elrorio.inet.scp.protocol.messages.Message;
import com.elrorio.inet.scp.protocol.messages.TimeMessage;
import com.elrorio.util.IoTools;
import com.elrorio.util.codec.Codec;
import com.elrorio.util.codec.io.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The byte streams of a remote scp process, given by the caller, read and written as messages.
 * A message is read without reading ahead: file data follows on the same input stream.
 */
public class ScpConnection {

    private final InputStream in;
    private final OutputStream out;
    private Message pending;

    public ScpConnection(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
    }

    public InputStream getInputStream() {
        return in;
    }

    public OutputStream getOutputStream() {
        return out;
    }

    /** Reads the type byte and the message it starts; a message put back is returned first. */
    public Message read() throws IOException {
        if (pending != null) {
            Message message = pending;
            pending = null;
            return message;
        }
        return read(StreamUtils.readByte(in));
    }

    /** Reads the rest of the message that the type byte, already read, starts. */
    Message read(int type) throws IOException {
        return codec(type).read(in);
    }

    /** Gives the message back, to be returned by the next read. */
    void unread(Message message) {
        pending = message;
    }

    public void write(Message message) throws IOException {
        int type = message instanceof FileMessage ? 'C' : message instanceof DirectoryMessage ? 'D'
                : message instanceof EndDirectoryMessage ? 'E' : message instanceof TimeMessage ? 'T'
                : message instanceof FatalErrorMessage ? 2 : 1;
        codec(type).write(message, out);
        out.flush();
    }

    private static Codec<Message> codec(int type) throws IOException {
        switch (type) {
            case 'C':
                return new FileMessageCodec();
            case 'D':
                return new DirectoryMessageCodec();
            case 'E':
                return new EndDirectoryMessageCodec();
            case 'T':
                return new TimeMessageCodec();
            case 1:
                return new WarningMessageCodec();
            case 2:
                return new FatalErrorMessageCodec();
            default:
                throw new IOException("not an scp message: " + type);
        }
    }

    public void close() {
        IoTools.closeQuietly(out);
        IoTools.closeQuietly(in);
    }
}
