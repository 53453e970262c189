package com.elrorio.inet.telnet;

/**
 * A telnet option, by its code (RFC 855).
 */
public class TelnetOption {

    private final int optionCode;

    public TelnetOption(int optionCode) {
        this.optionCode = optionCode;
    }

    public int getOptionCode() {
        return optionCode;
    }
}
