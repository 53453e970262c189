/*
 * Converts name-lists between string arrays and their comma-joined ASCII wire form. It also picks
 * the first name two lists share, letting the order of one list rank the choice.
 */
package com.elrorio.inet.ssh.types;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.NoSuchElementException;

/**
 * name-list of the SSH wire format: ASCII names separated by commas, in a string.
 */
public class SshNameList {

    private static final String ASCII = "US-ASCII";

    private final String[] names;

    public SshNameList(String[] names) {
        // Cloned so that later changes to the caller's array do not reach this list.
        this.names = names.clone();
    }

    public static String[] readNamesFrom(InputStream in) throws IOException {
        String list = SshString.readValue(in, ASCII);
        // An empty wire string gives an empty array, because splitting "" would give one empty
        // name.
        return list.length() == 0 ? new String[0] : list.split(",");
    }

    public static void writeNamesTo(String[] names, OutputStream out) throws IOException {
        SshString.writeValue(new SshNameList(names).toString(), ASCII, out);
    }

    /** The first name of this list that the other list holds too. */
    public String getFirstCommonNameFrom(SshNameList other) {
        // The order of this list decides: with this {a,b} and other {b,a} the result is a; if no
        // name is shared, NoSuchElementException is thrown.
        for (String name : names) {
            if (Arrays.asList(other.names).contains(name)) {
                return name;
            }
        }
        throw new NoSuchElementException("no common name in " + this + " and " + other);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(name);
        }
        return sb.toString();
    }
}
