package com.elrorio.inet.telnet;

/**
 * The server sent IAC WILL for an option.
 */
public class WillOptionEvent extends TelnetOptionEvent {

    public WillOptionEvent(Object source, TelnetOption option) {
        super(source, option);
    }
}
