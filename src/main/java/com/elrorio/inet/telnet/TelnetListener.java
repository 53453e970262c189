/*
 * Callbacks for telnet connection events, each with an empty default body, so an implementation
 * overrides only those it needs.
 */
package com.elrorio.inet.telnet;

/**
 * Receives the events of a telnet connection. Every method does nothing unless overridden.
 */
public interface TelnetListener {

    /**
     * Reading the event's data takes it from the connection, so a later call, even from another
     * listener, gets only newer bytes.
     */
    default void receivedData(TelnetEvent event) {
    }

    default void telnetSent(TelnetEvent event) {
    }

    default void telnetAction(TelnetEvent event) {
    }

    default void telnetError(TelnetEvent event) {
    }

    default void errorData(TelnetEvent event) {
    }

    default void telnetConnected(TelnetEvent event) {
    }

    default void telnetDisconnected(TelnetEvent event) {
    }

    default void connected(TelnetConnectedEvent event) {
    }

    default void disconnected(TelnetDisconnectedEvent event) {
    }

    default void doOption(DoOptionEvent event) {
    }

    default void dontOption(DontOptionEvent event) {
    }

    /**
     * Carries the option the server sent with IAC WILL.
     */
    default void willOption(WillOptionEvent event) {
    }

    default void wontOption(WontOptionEvent event) {
    }

    default void doSubOption(DoSubOptionEvent event) {
    }

    default void dataReceived(TelnetDataReceivedEvent event) {
    }
}
