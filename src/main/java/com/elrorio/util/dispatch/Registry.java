/*
 * Keeps a map from a class key to the objects registered under it; handlers, processors and
 * listeners all share this one map, keyed by the class passed in. Every public method is
 * synchronized on the registry, and readers get a copy, so they can iterate while others register
 * or remove.
 */
package com.elrorio.util.dispatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the objects registered under each handler, processor or listener class.
 */
public class Registry {

    private final Map<Class<?>, List<Object>> entries = new HashMap<Class<?>, List<Object>>();

    public synchronized void registerHandler(Event event, Class<?> handlerClass) {
        add(event, handlerClass);
    }

    public synchronized void unregisterHandler(Event event, Class<?> handlerClass) {
        remove(event, handlerClass);
    }

    public synchronized void registerProcessor(Message message, Class<?> processorClass) {
        add(message, processorClass);
    }

    public synchronized void unregisterProcessor(Message message, Class<?> processorClass) {
        remove(message, processorClass);
    }

    public synchronized void addListener(Listener listener, Class<?> listenerClass) {
        add(listener, listenerClass);
    }

    public synchronized void removeListener(Listener listener, Class<?> listenerClass) {
        remove(listener, listenerClass);
    }

    public synchronized void clear() {
        entries.clear();
    }

    /** Returns a copy of what is registered under the class, or null when nothing is. */
    @SuppressWarnings("unchecked")
    public synchronized <H> List<H> getListeners(Class<?> key) {
        List<Object> list = entries.get(key);
        // The copy lets callers walk it outside the lock; changes to it do not reach the registry.
        return list == null ? null : (List<H>) new ArrayList<Object>(list);
    }

    private void add(Object value, Class<?> key) {
        List<Object> list = entries.get(key);
        if (list == null) {
            list = new ArrayList<Object>();
            entries.put(key, list);
        }
        list.add(value);
    }

    private void remove(Object value, Class<?> key) {
        List<Object> list = entries.get(key);
        // Only the first equal entry goes, so a duplicate add needs a matching remove. An emptied
        // list is dropped, so getListeners returns null again.
        if (list != null && list.remove(value) && list.isEmpty()) {
            entries.remove(key);
        }
    }
}
