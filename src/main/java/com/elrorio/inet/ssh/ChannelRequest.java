package com.elrorio.inet.ssh;

/**
 * The window and packet size a channel is opened with.
 */
public interface ChannelRequest {

    long getWindowSize();

    int getPacketSize();
}
