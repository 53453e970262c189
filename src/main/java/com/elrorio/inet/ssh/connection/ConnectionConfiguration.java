/*
 * Holds the logging level and stream for the connection layer, by default off and System.out, and
 * builds a logger from them.
 */
package com.elrorio.inet.ssh.connection;

import com.elrorio.util.Logger;

import java.io.PrintStream;

/**
 * Settings of the SSH connection layer: tracing.
 */
public class ConnectionConfiguration {

    private volatile Logger.Level loggerLevel = Logger.Level.OFF;
    private volatile PrintStream loggerStream = System.out;

    public void setLoggerLevel(Logger.Level level) {
        this.loggerLevel = level;
    }

    public void setLoggerStream(PrintStream stream) {
        this.loggerStream = stream;
    }

    public Logger createLogger() {
        // Takes the current values, so later setter calls do not change loggers already made.
        return new Logger(loggerLevel, loggerStream);
    }
}
