package com.elrorio.inet.scp.events;

import com.elrorio.inet.scp.Scp;

import java.util.EventObject;

/**
 * An event of an scp transfer, handed to the listener's method for its kind.
 */
public abstract class ScpEvent extends EventObject {

    public ScpEvent(Scp source) {
        super(source);
    }

    public abstract void accept(ScpEventListener listener);
}
