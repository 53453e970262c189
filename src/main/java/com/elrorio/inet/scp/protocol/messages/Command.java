package com.elrorio.inet.scp.protocol.messages;

/**
 * An scp command as a server receives it: what to do with which path.
 */
public abstract class Command {

    public final String path;
    public final boolean preserve;

    protected Command(String path, boolean preserve) {
        this.path = path;
        this.preserve = preserve;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + path + (preserve ? " preserving times" : "");
    }
}
