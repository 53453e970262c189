package com.elrorio.inet.telnet;

/**
 * The server sent IAC WONT for an option.
 */
public class WontOptionEvent extends TelnetOptionEvent {

    public WontOptionEvent(Object source, TelnetOption option) {
        super(source, option);
    }
}
