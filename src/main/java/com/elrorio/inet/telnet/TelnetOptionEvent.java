/*
 * An immutable event pairing an option request received from the server with the object that
 * raised it.
 */
package com.elrorio.inet.telnet;

import java.util.EventObject;

/**
 * An option request received from the server.
 */
public class TelnetOptionEvent extends EventObject {

    private final TelnetOption option;

    public TelnetOptionEvent(Object source, TelnetOption option) {
        super(source);
        this.option = option;
    }

    public TelnetOption getOption() {
        return option;
    }
}
