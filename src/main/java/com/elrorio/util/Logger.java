/*
 * Prints a message, prefixed with its level, when that level is no more verbose than the
 * configured one.
 */
package com.elrorio.util;

import java.io.PrintStream;

/**
 * Writes messages at or above a level to a stream.
 */
public class Logger {

    public enum Level {
        OFF, ERROR, WARN, INFO, DEBUG
    }

    private final Level level;
    private final PrintStream stream;

    public Logger(Level level, PrintStream stream) {
        this.level = level;
        this.stream = stream;
    }

    public boolean isEnabled(Level messageLevel) {
        // Example at INFO: ERROR passes and DEBUG is dropped; OFF or a null stream drops
        // everything.
        return stream != null && level != Level.OFF && messageLevel.compareTo(level) <= 0;
    }

    public void log(Level messageLevel, String message) {
        if (isEnabled(messageLevel)) {
            stream.println(messageLevel + ": " + message);
        }
    }
}
