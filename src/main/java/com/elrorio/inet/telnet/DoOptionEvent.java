package com.elrorio.inet.telnet;

/**
 * The server sent IAC DO for an option.
 */
public class DoOptionEvent extends TelnetOptionEvent {

    public DoOptionEvent(Object source, TelnetOption option) {
        super(source, option);
    }
}
