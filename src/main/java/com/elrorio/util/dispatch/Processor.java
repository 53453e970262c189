package com.elrorio.util.dispatch;

/**
 * Processes the messages registered for its class, until one is handled.
 */
public interface Processor<H extends Message> {

    boolean handle(H message, Dispatcher dispatcher) throws DispatchException;

    void finish() throws DispatchException;
}
