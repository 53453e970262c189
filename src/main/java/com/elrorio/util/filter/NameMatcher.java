package com.elrorio.util.filter;

/**
 * Tells whether a file name matches.
 */
public interface NameMatcher {

    boolean matches(String name);
}
