/*
 * Holds the trace level and target stream of an SFTP client and builds a logger from them. That
 * logger records session start and close at INFO, each packet sent or received at DEBUG, and
 * errors at ERROR along with the exception's text.
 */
package com.elrorio.inet.sftp;

import com.elrorio.util.Logger;

import java.io.PrintStream;

/**
 * Settings of an SFTP client: where and how much it traces.
 */
public class SftpConfiguration {

    /**
     * Volatile, so a value set by one thread is seen by a thread that later calls createLogger.
     */
    private volatile Logger.Level loggerLevel = Logger.Level.OFF;
    private volatile PrintStream loggerStream = System.out;

    public Logger.Level getLoggerLevel() {
        return loggerLevel;
    }

    public void setLoggerLevel(Logger.Level level) {
        this.loggerLevel = level;
    }

    public PrintStream getLoggerStream() {
        return loggerStream;
    }

    public void setLoggerStream(PrintStream stream) {
        this.loggerStream = stream;
    }

    /**
     * Uses the level and stream as they are now; later setter calls do not reach a logger already
     * made.
     */
    public SftpLogger createLogger() {
        return new SftpLogger(new Logger(loggerLevel, loggerStream));
    }

    /**
     * Traces an SFTP session.
     */
    public static class SftpLogger {

        private final Logger logger;

        SftpLogger(Logger logger) {
            this.logger = logger;
        }

        public void started() {
            logger.log(Logger.Level.INFO, "SFTP session started");
        }

        public void closed() {
            logger.log(Logger.Level.INFO, "SFTP session closed");
        }

        public void packetSent(SftpPacket packet) {
            logger.log(Logger.Level.DEBUG, "sent " + packet);
        }

        public void packetReceived(SftpPacket packet) {
            logger.log(Logger.Level.DEBUG, "received " + packet);
        }

        public void error(String message, Exception e) {
            logger.log(Logger.Level.ERROR, message + ": " + e);
        }
    }
}
