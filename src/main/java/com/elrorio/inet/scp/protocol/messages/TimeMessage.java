package com.elrorio.inet.scp.protocol.messages;

/**
 * T line: modification and access times, in seconds, of the entry that follows.
 */
public class TimeMessage implements Message {

    public final long modificationTime;
    public final long accessTime;

    public TimeMessage(long modificationTime, long accessTime) {
        this.modificationTime = modificationTime;
        this.accessTime = accessTime;
    }

    @Override
    public String toString() {
        return "T" + modificationTime + " 0 " + accessTime + " 0";
    }
}
