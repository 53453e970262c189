/*
 * Tests channel flow control and channel messages using Peer, a fake Connection that records every
 * message sent and answers each request at once. SessionChannel.open asks Peer for a channel and
 * gets remote id 70 with a 10-byte window and 4-byte packets. Each test then feeds incoming
 * messages to the channel's onSshMsg handlers and counts what Peer recorded. The first test needs
 * a second thread because a write blocks while the remote window is used up.
 */
package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.connection.channels.Channel;
import com.elrorio.inet.ssh.connection.channels.SessionChannel;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelClose;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelData;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelEof;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelFailure;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenConfirmation;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelSuccess;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelWindowAdjust;
import com.elrorio.inet.ssh.transport.Message;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

public class ChannelTest {

    /** A connection whose peer grants channels with a window of 10 bytes and packets of 4. */
    private static class Peer implements Connection {
        /**
         * Every message the channel sends, in order; count reads it under the Peer lock.
         */
        final List<Message> sent = new ArrayList<Message>();
        Channel channel;

        public long getNextChannelId() {
            // The fixed local id 5 is why the incoming test messages are all addressed to channel
            // 5.
            return 5;
        }

        public SshMsgChannelOpenConfirmation requestChannel(SshMsgChannelOpen request) {
            sent.add(request);
            // The confirmation goes back to the requester's channel and gives remote id 70, a
            // window of 10 and a maximum packet size of 4.
            return new SshMsgChannelOpenConfirmation(request.getSenderChannel(), 70, 10, 4);
        }

        public void registerChannel(Channel channel) {
            this.channel = channel;
        }

        public void unregisterChannel(Channel channel) {
            this.channel = null;
        }

        public synchronized void sendMessage(Message message) {
            sent.add(message);
            // Wakes the test thread that waits for data messages in the first test.
            notifyAll();
            // Type 98 is SSH_MSG_CHANNEL_REQUEST; the reply is a success at once, so requestShell
            // returns true.
            if (message.getType() == 98) {
                channel.onSshMsgChannelSuccess(new SshMsgChannelSuccess(5));
            }
        }

        synchronized int count(int type) {
            int n = 0;
            for (Message m : sent) {
                n += m.getType() == type ? 1 : 0;
            }
            return n;
        }
    }

    @Test
    public void dataWaitsForTheWindowAndGoesInPacketsThePeerTakes() throws Exception {
        final Peer peer = new Peer();
        final SessionChannel channel = SessionChannel.open(100, 32, peer);
        assertEquals(70, channel.getRemoteId());
        assertTrue(channel.requestShell());
        Thread writer = new Thread(() -> {
            try {
                channel.getOutputStream().write(new byte[13]);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        writer.start();
        synchronized (peer) {
            // Waits for three data messages: a 10-byte window in 4-byte packets gives packets of
            // 4, 4 and 2 bytes.
            while (peer.count(SshMsgChannelData.TYPE) < 3) {
                peer.wait(5000);
            }
        }
        // A short pause, so a fourth message sent too early would be counted by the next
        // assertion.
        Thread.sleep(100);
        assertEquals(3, peer.count(SshMsgChannelData.TYPE));
        assertEquals(0, channel.getRemoteWindow());
        // Adding 8 bytes lets the remaining 3 of the 13 go as one packet, since 3 is under 4,
        // which leaves 8 − 3 = 5 in the window.
        channel.onSshMsgChannelWindowAdjust(new SshMsgChannelWindowAdjust(5, 8));
        writer.join(5000);
        assertEquals(4, peer.count(SshMsgChannelData.TYPE));
        assertEquals(5, channel.getRemoteWindow());
    }

    @Test
    public void receivedDataReopensTheWindowAndEndsWithEof() throws Exception {
        Peer peer = new Peer();
        SessionChannel channel = SessionChannel.open(100, 32, peer);
        // 40 bytes lower the local window from 100 to 60, and no window adjust is sent at that
        // level.
        channel.onSshMsgChannelData(new SshMsgChannelData(5, new byte[40]));
        assertEquals(60, channel.getLocalWindow());
        assertEquals(0, peer.count(SshMsgChannelWindowAdjust.TYPE));
        // 11 more bytes bring the total to 51 and the window down to 49; the channel then sends
        // one window adjust and its window is back at 100.
        channel.onSshMsgChannelData(new SshMsgChannelData(5, "abcdefghijk".getBytes()));
        assertEquals(100, channel.getLocalWindow());
        assertEquals(1, peer.count(SshMsgChannelWindowAdjust.TYPE));
        channel.onSshMsgChannelEof(new SshMsgChannelEof(5));
        InputStream in = channel.getInputStream();
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        // After the EOF, read returns all 51 buffered bytes and then -1.
        for (int b; (b = in.read()) >= 0; ) {
            all.write(b);
        }
        assertEquals(51, all.size());
        channel.onSshMsgChannelClose(new SshMsgChannelClose(5));
        // After the peer's close, close sends exactly one close of its own and unregisters the
        // channel from Peer.
        channel.close();
        assertEquals(1, peer.count(SshMsgChannelClose.TYPE));
        assertNull(peer.channel);
    }

    @Test
    public void aChannelFailureWritesItsRecipientToAWriter() throws Exception {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Writing to a plain stream and writing through SshWriter must produce identical bytes.
        new SshMsgChannelFailure(7).writeTo(stream);
        new SshMsgChannelFailure(7).writeTo(new SshWriter(written));
        assertArrayEquals(stream.toByteArray(), written.toByteArray());
    }
}
