package com.elrorio.inet.telnet;

/**
 * The server sent IAC SB ... SE (sub-negotiation) for an option.
 */
public class DoSubOptionEvent extends TelnetOptionEvent {

    public DoSubOptionEvent(Object source, TelnetOption option) {
        super(source, option);
    }
}
