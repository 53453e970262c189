package com.elrorio.util.dispatch;

/**
 * Marker for the dispatch registry.
 */
public interface Message {
}
