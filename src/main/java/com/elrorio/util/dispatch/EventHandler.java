package com.elrorio.util.dispatch;

/**
 * Handles the events registered for its class.
 */
public interface EventHandler<H extends Event> {

    void handle(H event, Dispatcher dispatcher);
}
