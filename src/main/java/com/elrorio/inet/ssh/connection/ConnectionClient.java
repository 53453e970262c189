/*
 * Runs the client end of the connection layer over one transport. The constructor registers the
 * channel message types and starts a daemon reader thread that takes every incoming message.
 * Channel traffic goes to the registered channel by its local number, and open confirmations and
 * failures wake the thread blocked in requestChannel(). Opens from the server are answered with a
 * refusal. Channels and the reader all send through sendMessage(), which locks the transport. When
 * the reader stops, it records its IOException, closes every channel and wakes every pending open.
 */
package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.connection.channels.Channel;
import com.elrorio.inet.ssh.connection.messages.ChannelDispatchable;
import com.elrorio.inet.ssh.connection.messages.ConnectionDispatchable;
import com.elrorio.inet.ssh.connection.messages.ConnectionMessageDispatcher;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelClose;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelData;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelEof;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelExtendedData;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelFailure;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenConfirmation;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenFailure;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelSuccess;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelWindowAdjust;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.TransportClient;
import com.elrorio.util.Logger;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The client side of the SSH connection layer: a reader thread hands each channel message to
 * its channel, channel opens wait for their answer, and channel opens of the server are refused.
 */
public class ConnectionClient implements Connection, ConnectionMessageDispatcher {

    /**
     * The RFC 4254 reason code for an administratively prohibited open.
     */
    private static final long ADMINISTRATIVELY_PROHIBITED = 1;

    private final TransportClient transport;
    private final Logger logger;
    /**
     * Starts at 0; each open takes the next number: 0, 1, 2 and so on.
     */
    private final AtomicLong nextChannelId = new AtomicLong();
    private final Map<Long, Channel> channels = new ConcurrentHashMap<Long, Channel>();
    /**
     * Holds a one-element array per pending open, keyed by its local channel number. The array is
     * both the lock the opener waits on and the slot the reader fills with the answer.
     */
    private final Map<Long, Message[]> pendingOpens = new ConcurrentHashMap<Long, Message[]>();
    /**
     * Set by the reader when receiving fails; volatile so that waiting openers see it.
     */
    private volatile IOException failure;

    public ConnectionClient(TransportClient transport, ConnectionConfiguration configuration) {
        this.transport = transport;
        this.logger = configuration.createLogger();
        // Registered before the reader starts, so the transport can decode every channel message
        // the reader may receive.
        transport.registerMessage(SshMsgChannelOpen.TYPE, SshMsgChannelOpen.class);
        transport.registerMessage(SshMsgChannelOpenConfirmation.TYPE, SshMsgChannelOpenConfirmation.class);
        transport.registerMessage(SshMsgChannelOpenFailure.TYPE, SshMsgChannelOpenFailure.class);
        transport.registerMessage(SshMsgChannelWindowAdjust.TYPE, SshMsgChannelWindowAdjust.class);
        transport.registerMessage(SshMsgChannelData.TYPE, SshMsgChannelData.class);
        transport.registerMessage(SshMsgChannelExtendedData.TYPE, SshMsgChannelExtendedData.class);
        transport.registerMessage(SshMsgChannelEof.TYPE, SshMsgChannelEof.class);
        transport.registerMessage(SshMsgChannelClose.TYPE, SshMsgChannelClose.class);
        transport.registerMessage(SshMsgChannelRequest.TYPE, SshMsgChannelRequest.class);
        transport.registerMessage(SshMsgChannelSuccess.TYPE, SshMsgChannelSuccess.class);
        transport.registerMessage(SshMsgChannelFailure.TYPE, SshMsgChannelFailure.class);
        Thread reader = new Thread(new Runnable() {
            public void run() {
                read();
            }
        }, "ssh connection");
        // A daemon thread does not keep the JVM running.
        reader.setDaemon(true);
        reader.start();
    }

    private void read() {
        try {
            while (true) {
                Message message = transport.receiveMessage();
                // These messages are handed to this object as their dispatcher.
                if (message instanceof ConnectionDispatchable) {
                    ((ConnectionDispatchable) message).accept(this);
                } else if (message instanceof SshMsgChannelOpenConfirmation) {
                    answer(((SshMsgChannelOpenConfirmation) message).getRecipientChannel(), message);
                } else if (message instanceof SshMsgChannelOpenFailure) {
                    answer(((SshMsgChannelOpenFailure) message).getRecipientChannel(), message);
                } else if (message instanceof SshMsgChannelOpen) {
                    SshMsgChannelOpen open = (SshMsgChannelOpen) message;
                    // The refusal is addressed to the server's channel number, taken from its
                    // open.
                    sendMessage(new SshMsgChannelOpenFailure(open.getSenderChannel(), ADMINISTRATIVELY_PROHIBITED,
                            "channel type " + open.getChannelType() + " is not accepted"));
                } else {
                    logger.log(Logger.Level.DEBUG, "connection ignores " + message);
                }
            }
        } catch (IOException e) {
            // Set in the catch, before the finally block wakes openers, so a woken opener finds
            // the failure and stops waiting.
            failure = e;
        } finally {
            for (Channel channel : channels.values()) {
                channel.connectionClosed();
            }
            // A null answer wakes the opener, which then throws the recorded failure instead of
            // returning a channel.
            for (Long id : pendingOpens.keySet()) {
                answer(id, null);
            }
        }
    }

    /**
     * Does nothing when no open is pending for the number, so late or unknown answers are dropped.
     */
    private void answer(long channelId, Message message) {
        Message[] slot = pendingOpens.get(channelId);
        if (slot != null) {
            synchronized (slot) {
                slot[0] = message;
                slot.notifyAll();
            }
        }
    }

    public void onSshMsgChannel(long recipientChannel, ChannelDispatchable message) {
        Channel channel = channels.get(recipientChannel);
        if (channel != null) {
            message.accept(channel);
        } else {
            // Messages for unknown or unregistered channel numbers are only logged.
            logger.log(Logger.Level.DEBUG, "no channel " + recipientChannel + " for " + message);
        }
    }

    public long getNextChannelId() {
        return nextChannelId.getAndIncrement();
    }

    public SshMsgChannelOpenConfirmation requestChannel(SshMsgChannelOpen request) throws IOException, ConnectionException {
        Message[] slot = new Message[1];
        // Registered before sending, so an answer that arrives at once still finds its slot.
        pendingOpens.put(request.getSenderChannel(), slot);
        try {
            // Holding the slot lock while sending means answer() cannot notify until wait() has
            // released the lock, so the wake-up cannot be lost.
            synchronized (slot) {
                sendMessage(request);
                while (slot[0] == null && failure == null) {
                    // The one-second limit makes the loop recheck failure even when no notify
                    // comes.
                    slot.wait(1000);
                }
            }
        } catch (InterruptedException e) {
            throw new IOException("interrupted while opening a channel");
        } finally {
            // Removed on every path, so a later answer for this number is ignored.
            pendingOpens.remove(request.getSenderChannel());
        }
        if (slot[0] instanceof SshMsgChannelOpenConfirmation) {
            return (SshMsgChannelOpenConfirmation) slot[0];
        }
        if (slot[0] instanceof SshMsgChannelOpenFailure) {
            SshMsgChannelOpenFailure refusal = (SshMsgChannelOpenFailure) slot[0];
            throw new ConnectionException(refusal.getReasonCode(), refusal.getDescription());
        }
        // Reached when neither answer came: throws the reader's failure, or a generic error when
        // none was recorded.
        throw failure != null ? failure : new IOException("the connection closed");
    }

    public void registerChannel(Channel channel) {
        channels.put(channel.getLocalId(), channel);
    }

    public void unregisterChannel(Channel channel) {
        channels.remove(channel.getLocalId());
    }

    public void sendMessage(Message message) throws IOException {
        // Serializes sends from channel threads and the reader thread on the transport.
        synchronized (transport) {
            transport.sendMessage(message);
        }
    }

    /** Closes the connection and its transport. */
    public void close() {
        transport.disconnect();
    }
}
