package com.elrorio.inet.ssh.util;

/**
 * Opaque counter of the key readers.
 */
public class ReadUtil {

    public static int state;
}
