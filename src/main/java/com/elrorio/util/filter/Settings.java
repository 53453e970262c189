package com.elrorio.util.filter;

/**
 * Opaque counter of the name filters.
 */
public class Settings {

    public static int counter;
}
