package com.elrorio.inet.email;

/**
 * One e-mail address (RFC 5322): an addr-spec, with the display name when one is given,
 * as in <code>"Jane Doe" &lt;jane@example.org&gt;</code>.
 */
public class EmailAddress {

    private final String name;
    private final String email;

    public EmailAddress(String address) {
        String text = address.trim();
        int open = indexOutsideQuotes(text, '<');
        int close = text.lastIndexOf('>');
        if (open >= 0 && close > open) {
            String display = text.substring(0, open).trim();
            this.name = display.length() > 0 ? display : null;
            this.email = text.substring(open + 1, close).trim();
        } else {
            this.name = null;
            this.email = removeComments(text).trim();
        }
    }

    /** The index of the character outside quoted strings and comments, or -1. */
    static int indexOutsideQuotes(String text, char wanted) {
        boolean quoted = false;
        int comment = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\') {
                i++;
            } else if (c == '"' && comment == 0) {
                quoted = !quoted;
            } else if (!quoted && comment == 0 && c == wanted) {
                return i;
            } else if (!quoted && c == '(') {
                comment++;
            } else if (!quoted && c == ')' && comment > 0) {
                comment--;
            }
        }
        return -1;
    }

    private static String removeComments(String text) {
        int open;
        while ((open = indexOutsideQuotes(text, '(')) >= 0) {
            int depth = 0;
            int end = open;
            for (; end < text.length(); end++) {
                char c = text.charAt(end);
                depth += c == '(' ? 1 : c == ')' ? -1 : 0;
                if (depth == 0) {
                    break;
                }
            }
            text = text.substring(0, open) + text.substring(Math.min(end + 1, text.length()));
        }
        return text;
    }

    /** The display name as written (quotes kept), or null. */
    public String getName() {
        return name;
    }

    /** The addr-spec, local part @ domain. */
    public String getEmail() {
        return email;
    }

    /** The part after the last '@', or null without one. */
    public String getDomain() {
        int at = email.lastIndexOf('@');
        return at >= 0 ? email.substring(at + 1) : null;
    }

    @Override
    public String toString() {
        return name != null ? name + " <" + email + ">" : email;
    }
}
