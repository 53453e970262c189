/*
 * A named dispatcher that keeps listener lists per class in a Registry, runs event handlers and
 * processors over them, and holds a map of attributes. dispatchEvent and process both look up
 * listeners by the runtime class of the object passed in. They feed each listener to that object
 * with this dispatcher as the second argument, then return the same object so the caller can read
 * results from it. process calls finish() when no listener claims the message, and it wraps any
 * failure other than DispatchException with the processor. Both methods read DispatchFlags.enabled
 * once at entry and hand no listeners over when it is set.
 */
package com.elrorio.util.dispatch;

/**
 * Keeps event and message registrations per handler class, passes them to
 * handlers and processors, and holds a set of named attributes.
 */
public class Dispatcher implements Dispatchable {

	private final String name;
	/**
	 * Not final, because setHandler can replace it; in this class only getHandler reads it.
	 */
	private Dispatchable handler;
	/**
	 * Holds the handler, processor and listener registrations. reset() clears only this registry
	 * and leaves the attributes in place.
	 */
	private final Registry registry;
	/**
	 * A plain HashMap, so it allows null keys and values, and access is not synchronized.
	 */
	private final java.util.Map<Object,Object> attributes;
	private static final String prefix;

	static {
                final String s = "";
                final java.lang.StringBuilder sb =
                        new java.lang.StringBuilder();
	    // Builds the prefix by XOR-ing each char with a key chosen by its index mod 5.
	    for (int i = 0, len = s.length(); i < len; i++) {
	        char c = s.charAt(i);

        switch (i % 5) {
        case 0: {
          c ^= 89;
          break;
        }
        case 1: {
          c ^= 119;
          break;
        }
        case 2: {
          c ^= 73;
          break;
        }
        case 3: {
          c ^= 126;
          break;
        }
        default: {
          c ^= 104;
          break;

        }
        }
        sb.append(c);
	}

	   prefix = new java.lang.String(sb.toString()).intern();
	}

public  Dispatcher(String name,Dispatchable handler){

    this.name = name;
    this.handler = handler;
    this.registry = new Registry();
    this.attributes = new java.util.HashMap<Object,Object> ();
}

public  Dispatcher(String name){

    this(name, null);
}

public  Dispatcher(){

    this(null, null);
}

public String getName(){

    return name;
}

public Dispatchable getHandler(){

    return handler;
}

public void setHandler(Dispatchable handler){

    this.handler = handler;
}

public <H extends Event>void registerEventHandler(H event,Class<? extends EventHandler<H> > eventHandlerClass){

    registry.registerHandler(event, eventHandlerClass);
}

public <H extends Event>void unregisterEventHandler(H event,Class<? extends EventHandler<H> > eventHandlerClass){

    registry.unregisterHandler(event, eventHandlerClass);
}

public <H extends Message>void registerProcessor(H message,Class<? extends Processor<H> > processorClass){

    registry.registerProcessor(message, processorClass);
}

public <H extends Message>void unregisterProcessor(H message,Class<? extends Processor<H> > processorClass){

    registry.unregisterProcessor(message, processorClass);
}

public void reset(){

    registry.clear();
}

public void addListener(Class listenerClass,Listener listener){

    // The argument order is swapped for the registry, which takes the listener first and the class
    // second.
    registry.addListener(listener, listenerClass);
}

public void removeListener(Class listenerClass,Listener listener){

    registry.removeListener(listener, listenerClass);
}

public <H extends Object>java.util.List<H> getListeners(Class listenerClass){

    return registry.getListeners(listenerClass);
}

public <H extends Event, E extends EventHandler<H> >E dispatchEvent(E eventHandler){

    boolean bFlags = DispatchFlags.enabled;
    // A null list means nothing is registered, and the handler comes back untouched.
    java.util.List<H> listeners = getListeners(eventHandler.getClass());
    if (listeners == null){

        return eventHandler;
    }
    for (int i = 0, n = listeners.size(); i < n; i++) {
        if (bFlags){

            return eventHandler;
        }
        // Each listener receives this dispatcher as context. An exception thrown from handle
        // propagates unwrapped here, unlike in process.
        eventHandler.handle(listeners.get(i), this);
        if (bFlags) break;

    }

    return eventHandler;
}

public <H extends Message, R extends Processor<H> >R process(R processor) throws DispatchException {

    boolean bFlags = DispatchFlags.enabled;
    try {
        // Listeners are looked up by the processor's runtime class, the same way dispatchEvent
        // looks them up.
        java.util.List<H> listeners = getListeners(processor.getClass());
        if (bFlags == false){

            if (listeners == null){

                processor.finish();
                return processor;
            }
            for (int i = 0, n = listeners.size(); i < n; i++) {
                if (bFlags){

                    return processor;
                }
                // A true from handle means the message has been taken, so the loop ends at once
                // and finish() is skipped.
                if (processor.handle(listeners.get(i), this)){

                    return processor;
                }
                if (bFlags) break;

            }

            // Reached only when no listener returned true, and that includes an empty list.
            processor.finish();
        }

    } catch (DispatchException de) {

        // Rethrown as is, so an existing DispatchException is not wrapped twice.
        throw de;
    } catch (Throwable t) {

        // Any other failure from getListeners, handle or finish, including runtime exceptions and
        // errors, is wrapped with the processor as context.
        throw new DispatchException(processor,t);
    }

    return processor;
}

public Object getAttribute(Object name){

    return attributes.get(name);
}

public Object removeAttribute(Object name){

    return attributes.remove(name);
}

public Dispatcher setAttribute(Object name,Object value){

    // Returns this so that calls can be chained.
    attributes.put(name, value);return this;
}

public java.util.Iterator<Object> attributeKeys(){

    // The iterator runs over the live key set. Removing through it removes the attribute, while
    // changing the map directly during iteration fails fast.
    return attributes.keySet().iterator();
}

public void clearAttributes(){

    attributes.clear();
}

@Override
public String toString(){

    StringBuilder sb =
            new StringBuilder();

    // The output is the prefix, then the name (a null name prints as "null"), then a quote and a
    // closing brace.
    sb.append(prefix);
    sb.append(name);sb.append('\'');
    sb.append('}');


    return sb.toString();
}
}
