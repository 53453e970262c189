package com.elrorio.util.dispatch;

/**
 * Opaque dispatch flag.
 */
public class DispatchFlags {

    public static boolean enabled;
}
