package com.elrorio.inet.email;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The addresses of an address-list header value: separated by commas outside quotes
 * and comments; the names of groups (<code>name: a, b;</code>) are dropped.
 */
public class EmailAddressList {

    private final Vector<EmailAddress> addresses = new Vector<EmailAddress>();

    public EmailAddressList(String list) {
        String rest = list;
        while (rest.length() > 0) {
            int comma = EmailAddress.indexOutsideQuotes(rest, ',');
            String item = comma >= 0 ? rest.substring(0, comma) : rest;
            rest = comma >= 0 ? rest.substring(comma + 1) : "";
            int colon = EmailAddress.indexOutsideQuotes(item, ':');
            int open = EmailAddress.indexOutsideQuotes(item, '<');
            if (colon >= 0 && (open < 0 || colon < open)) {
                item = item.substring(colon + 1);
            }
            int semicolon = EmailAddress.indexOutsideQuotes(item, ';');
            if (semicolon >= 0) {
                item = item.substring(0, semicolon);
            }
            if (item.trim().length() > 0) {
                addresses.add(new EmailAddress(item));
            }
        }
    }

    /** The addresses, each an {@link EmailAddress}. */
    public Enumeration<EmailAddress> getEmailAddresses() {
        return addresses.elements();
    }
}
