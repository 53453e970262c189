package com.elrorio.inet.scp.protocol;

import com.elrorio.inet.scp.protocol.messages.FatalErrorMessage;
import com.elrorio.inet.scp.protocol.messages.Message;
import com.elrorio.inet.scp.protocol.messages.TimeMessage;
import com.elrorio.util.codec.io.StreamUtils;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One scp transfer over a connection: the status bytes and the copying they frame.
 */
public abstract class ScpOperation {

    protected final OperationListener listener;
    protected final int bufferSize;

    public ScpOperation(OperationListener listener, int bufferSize) {
        this.listener = listener;
        this.bufferSize = bufferSize;
    }

    public abstract void execute(ScpConnection connection) throws IOException;

    /** Acknowledges: a zero byte. */
    protected void writeStatus(ScpConnection connection) throws IOException {
        OutputStream out = connection.getOutputStream();
        out.write(0);
        out.flush();
    }

    /** Reads the peer's status: 0 goes on, a warning or an error is thrown with its text. */
    protected void readStatus(ScpConnection connection) throws IOException {
        int status = StreamUtils.readByte(connection.getInputStream());
        if (status != 0) {
            throw new IOException(String.valueOf(connection.read(status)));
        }
    }

    /** Tells the peer that the transfer failed; the peer may be gone already. */
    protected void writeError(ScpConnection connection, Exception e) {
        try {
            connection.write(new FatalErrorMessage(String.valueOf(e.getMessage())));
        } catch (IOException ignored) {
            // the error that stopped the transfer is the one reported
        }
    }

    /**
     * Reads the modification time, in milliseconds, of the next entry and acknowledges it.
     * The time line is optional: another message is kept for the next read, and the result is null.
     */
    protected Long getModificationDate(ScpConnection connection) throws IOException {
        Message message = connection.read();
        if (!(message instanceof TimeMessage)) {
            connection.unread(message);
            return null;
        }
        writeStatus(connection);
        return ((TimeMessage) message).modificationTime * 1000L;
    }

    /** Copies exactly length bytes, reporting the progress. */
    protected void transfer(InputStream in, OutputStream out, long length, File file) throws IOException {
        byte[] buffer = new byte[bufferSize];
        long done = 0;
        while (done < length) {
            int n = in.read(buffer, 0, (int) Math.min(buffer.length, length - done));
            if (n < 0) {
                throw new EOFException("the file ended after " + done + " of " + length + " bytes");
            }
            out.write(buffer, 0, n);
            done += n;
            if (listener != null) {
                listener.onTransferProgress(file, done, length);
            }
        }
        out.flush();
    }

    protected void close(ScpConnection connection) {
        if (connection != null) {
            connection.close();
        }
    }

    @Override
    public String toString() {
        return " buffer " + bufferSize;
    }
}
