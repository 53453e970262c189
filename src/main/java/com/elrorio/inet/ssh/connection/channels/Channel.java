/*
 * Carries one SSH channel's data in both directions. Data and extended data arriving on the
 * connection's reader thread fill two blocking buffers, read through getInputStream() and
 * getErrorStream(). Each received packet shrinks the local window, which is topped up with a
 * window adjust once less than half is left. send() splits outgoing writes to fit the peer's
 * window and packet limit, blocking while the window is empty. windowLock guards both windows and
 * the close flags, and the object's own monitor guards the reply awaited by sendRequest().
 * connectionClosed() wakes every waiter and ends both streams.
 */
package com.elrorio.inet.ssh.connection.channels;

import com.elrorio.inet.ssh.connection.Connection;
import com.elrorio.inet.ssh.connection.messages.ChannelMessageDispatcher;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelClose;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelData;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelEof;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelExtendedData;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelFailure;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelSuccess;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelWindowAdjust;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

/**
 * A channel of an SSH connection: its data as streams, with the window accounting of both
 * directions, end of data and close.
 */
public abstract class Channel implements ChannelMessageDispatcher {

    public static int counter;

    /**
     * The numbers, windows and packet sizes of both ends of a channel.
     */
    public static class Parameters {
        final String type;
        final long localId;
        /**
         * The initial local window, which is also the size the window is refilled to.
         */
        final long localWindow;
        final long localMaxPacket;
        final long remoteId;
        /**
         * The peer's initial window; only the starting value of the remoteWindow field.
         */
        final long remoteWindow;
        final long remoteMaxPacket;

        public Parameters(String type, long localId, long localWindow, long localMaxPacket, long remoteId,
                          long remoteWindow, long remoteMaxPacket) {
            this.type = type;
            this.localId = localId;
            this.localWindow = localWindow;
            this.localMaxPacket = localMaxPacket;
            this.remoteId = remoteId;
            this.remoteWindow = remoteWindow;
            this.remoteMaxPacket = remoteMaxPacket;
        }
    }

    protected final Parameters parameters;
    protected final Connection connection;
    private final Buffer input = new Buffer();
    private final Buffer errors = new Buffer();
    private final Object windowLock = new Object();
    /**
     * The bytes this side may still send. send() lowers it and window adjusts raise it, always
     * under windowLock.
     */
    private long remoteWindow;
    private long localWindow;
    /**
     * Set once CLOSE has been sent, so that close() sends it only one time.
     */
    private boolean closeSent;
    /**
     * Set when the channel or its connection is gone; every waiter stops once it is true.
     */
    private boolean closed;
    /**
     * Null until the pending request is answered.
     */
    private Boolean requestResult;

    protected Channel(Parameters parameters, Connection connection) {
        this.parameters = parameters;
        this.connection = connection;
        this.remoteWindow = parameters.remoteWindow;
        this.localWindow = parameters.localWindow;
        // Registered in the constructor, so messages for this local number reach the channel from
        // the moment it exists.
        connection.registerChannel(this);
    }

    public long getLocalId() {
        return parameters.localId;
    }

    public long getRemoteId() {
        return parameters.remoteId;
    }

    /** The bytes the peer may still send before the next window adjustment. */
    public long getLocalWindow() {
        synchronized (windowLock) {
            return localWindow;
        }
    }

    /** The bytes this side may still send. */
    public long getRemoteWindow() {
        synchronized (windowLock) {
            return remoteWindow;
        }
    }

    public InputStream getInputStream() {
        return input;
    }

    /** The extended data (standard error) of the peer. */
    public InputStream getErrorStream() {
        return errors;
    }

    public OutputStream getOutputStream() {
        // Each call returns a new stream over the same channel. Closing it sends EOF, not CLOSE,
        // so data can still be read.
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                send(b, off, len);
            }

            @Override
            public void close() throws IOException {
                sendEof();
            }
        };
    }

    /** Sends data in packets no larger than the peer takes, waiting for window space. */
    protected void send(byte[] data, int offset, int length) throws IOException {
        while (length > 0) {
            int n;
            synchronized (windowLock) {
                // Waits for a window adjust or a close; a close also stops a send in progress,
                // which then throws.
                while (remoteWindow == 0 && !closed) {
                    try {
                        windowLock.wait();
                    } catch (InterruptedException e) {
                        throw new InterruptedIOException();
                    }
                }
                if (closed) {
                    throw new IOException("channel closed");
                }
                // For example, 50000 bytes with a window of 100000 and a packet limit of 32768 go
                // out as 32768 and then 17232, leaving a window of 50000. The int cast holds
                // because the result is at most length.
                n = (int) Math.min(length, Math.min(remoteWindow, parameters.remoteMaxPacket));
                // Reserved inside the lock, so concurrent senders never take more than the window
                // holds.
                remoteWindow -= n;
            }
            // Copied so that each data message has its own array.
            byte[] chunk = new byte[n];
            System.arraycopy(data, offset, chunk, 0, n);
            connection.sendMessage(new SshMsgChannelData(parameters.remoteId, chunk));
            offset += n;
            length -= n;
        }
    }

    public void sendEof() throws IOException {
        connection.sendMessage(new SshMsgChannelEof(parameters.remoteId));
    }

    /** Sends a channel request and, when a reply is wanted, waits for it. */
    public synchronized boolean sendRequest(String type, boolean wantReply, byte[] data) throws IOException {
        // Cleared before sending, so an answer to an earlier request is not taken for this one.
        requestResult = null;
        connection.sendMessage(new SshMsgChannelRequest(parameters.remoteId, type, wantReply, data));
        while (wantReply && requestResult == null && !closed) {
            try {
                // wait() releases this monitor, so requestAnswered() can run on the reader thread.
                wait();
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
        }
        // Returns true at once when no reply is wanted, and false on refusal or when the channel
        // closed first.
        return !wantReply || Boolean.TRUE.equals(requestResult);
    }

    private synchronized void requestAnswered(boolean success) {
        requestResult = success;
        notifyAll();
    }

    /** Accounts for received data; the window is opened again when half of it is used. */
    private void received(int length) throws IOException {
        long add = 0;
        synchronized (windowLock) {
            localWindow -= length;
            // For example, with a window of 32768, receiving 20000 bytes leaves 12768, which is
            // below 16384, so 20000 is added back and the window is 32768 again. Receiving 10000
            // bytes leaves 22768, so nothing is sent.
            if (localWindow < parameters.localWindow / 2) {
                add = parameters.localWindow - localWindow;
                localWindow = parameters.localWindow;
            }
        }
        // The adjust is sent after the lock is released, so the lock is not held during the send.
        if (add > 0) {
            connection.sendMessage(new SshMsgChannelWindowAdjust(parameters.remoteId, add));
        }
    }

    public void onSshMsgChannelData(SshMsgChannelData message) {
        // The window is reopened on receipt, not when the reader consumes the data, so the buffer
        // can keep growing while nobody reads.
        input.add(message.getData());
        try {
            received(message.getData().length);
        } catch (IOException e) {
            // A failed window adjust is treated as the end of the channel.
            connectionClosed();
        }
    }

    public void onSshMsgChannelExtendedData(SshMsgChannelExtendedData message) {
        errors.add(message.getData());
        try {
            received(message.getData().length);
        } catch (IOException e) {
            connectionClosed();
        }
    }

    public void onSshMsgChannelWindowAdjust(SshMsgChannelWindowAdjust message) {
        synchronized (windowLock) {
            remoteWindow += message.getBytesToAdd();
            // Wakes senders blocked on an empty window.
            windowLock.notifyAll();
        }
    }

    public void onSshMsgChannelEof(SshMsgChannelEof message) {
        // Readers get -1 once the buffered bytes are used up; sending is still possible.
        input.end();
        errors.end();
    }

    public void onSshMsgChannelClose(SshMsgChannelClose message) {
        try {
            // Answers with this side's own CLOSE unless one was already sent.
            close();
        } catch (IOException e) {
            // the connection is gone too
        }
        connectionClosed();
    }

    public void onSshMsgChannelSuccess(SshMsgChannelSuccess message) {
        requestAnswered(true);
    }

    public void onSshMsgChannelFailure(SshMsgChannelFailure message) {
        requestAnswered(false);
    }

    /** Requests of the peer (exit-status, ...) are declined when it wants an answer. */
    public void onSshMsgChannelRequest(SshMsgChannelRequest message) {
        // Requests without want-reply are ignored.
        if (message.isWantReply()) {
            try {
                connection.sendMessage(new SshMsgChannelFailure(parameters.remoteId));
            } catch (IOException e) {
                connectionClosed();
            }
        }
    }

    /** Sends CLOSE once. */
    public void close() throws IOException {
        synchronized (windowLock) {
            // Checked and set under windowLock, so concurrent closes send CLOSE only once.
            if (closeSent) {
                return;
            }
            closeSent = true;
        }
        connection.sendMessage(new SshMsgChannelClose(parameters.remoteId));
    }

    /** Ends the streams: the channel or its connection is closed. */
    public void connectionClosed() {
        synchronized (windowLock) {
            // Wakes blocked senders, which then throw "channel closed".
            closed = true;
            windowLock.notifyAll();
        }
        synchronized (this) {
            // Wakes sendRequest(), which then returns false.
            notifyAll();
        }
        input.end();
        errors.end();
        // After this, ConnectionClient drops further messages for this local number.
        connection.unregisterChannel(this);
    }

    /**
     * Received bytes, read in order; the end comes after the last.
     */
    private static class Buffer extends InputStream {
        /**
         * Bytes added but not yet moved into current.
         */
        private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
        /**
         * The chunk being read; index points to its next unread byte.
         */
        private byte[] current = new byte[0];
        private int index;
        private boolean ended;

        synchronized void add(byte[] data) {
            pending.write(data, 0, data.length);
            notifyAll();
        }

        synchronized void end() {
            ended = true;
            notifyAll();
        }

        @Override
        public synchronized int read() throws IOException {
            byte[] one = new byte[1];
            // The byte is masked to 0..255, so a 0xFF byte is not taken for end of stream.
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
        }

        @Override
        public synchronized int read(byte[] b, int off, int len) throws IOException {
            // When current is used up, it is refilled with everything pending. The method returns
            // -1 only when both are empty and end() was called; otherwise it blocks. For example,
            // after add("abc") and add("de"), read(b,0,2) gives "ab" and a following read of 10
            // gives "cde".
            while (index == current.length) {
                if (pending.size() > 0) {
                    current = pending.toByteArray();
                    pending.reset();
                    index = 0;
                } else if (ended) {
                    return -1;
                } else {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        throw new InterruptedIOException();
                    }
                }
            }
            int n = Math.min(len, current.length - index);
            System.arraycopy(current, index, b, off, n);
            index += n;
            return n;
        }

        @Override
        public synchronized int available() {
            return current.length - index + pending.size();
        }
    }
}
