package com.elrorio.inet.telnet;

/**
 * The server sent IAC DONT for an option.
 */
public class DontOptionEvent extends TelnetOptionEvent {

    public DontOptionEvent(Object source, TelnetOption option) {
        super(source, option);
    }
}
