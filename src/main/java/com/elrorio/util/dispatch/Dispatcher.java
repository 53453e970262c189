package com.elrorio.util.dispatch;

/**
 * Keeps event and message registrations per handler class, passes them to
 * handlers and processors, and holds a set of named attributes.
 */
public class Dispatcher implements Dispatchable {

	private final String name;
	private Dispatchable handler;
	private final Registry registry;
	private final java.util.Map<Object,Object> attributes;
	private static final String prefix;

	static {
                final String s = "";
                final java.lang.StringBuilder sb =
                        new java.lang.StringBuilder();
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

public  Dispatcher(java.lang.String name,com.elrorio.util.dispatch.Dispatchable handler){

    this.name = name;
    this.handler = handler;
    this.registry = new com.elrorio.util.dispatch.Registry();
    this.attributes = new java.util.HashMap<Object,Object> ();
}

public  Dispatcher(java.lang.String name){

    this(name, null);
}

public  Dispatcher(){

    this(null, null);
}

public java.lang.String getName(){

    return name;
}

public com.elrorio.util.dispatch.Dispatchable getHandler(){

    return handler;
}

public void setHandler(com.elrorio.util.dispatch.Dispatchable handler){

    this.handler = handler;
}

public <H extends com.elrorio.util.dispatch.Event>void registerEventHandler(H event,java.lang.Class<? extends com.elrorio.util.dispatch.EventHandler<H> > eventHandlerClass){

    registry.registerHandler(event, eventHandlerClass);
}

public <H extends com.elrorio.util.dispatch.Event>void unregisterEventHandler(H event,java.lang.Class<? extends com.elrorio.util.dispatch.EventHandler<H> > eventHandlerClass){

    registry.unregisterHandler(event, eventHandlerClass);
}

public <H extends com.elrorio.util.dispatch.Message>void registerProcessor(H message,java.lang.Class<? extends com.elrorio.util.dispatch.Processor<H> > processorClass){

    registry.registerProcessor(message, processorClass);
}

public <H extends com.elrorio.util.dispatch.Message>void unregisterProcessor(H message,java.lang.Class<? extends com.elrorio.util.dispatch.Processor<H> > processorClass){

    registry.unregisterProcessor(message, processorClass);
}

public void reset(){

    registry.clear();
}

public void addListener(java.lang.Class listenerClass,com.elrorio.util.dispatch.Listener listener){

    registry.addListener(listener, listenerClass);
}

public void removeListener(java.lang.Class listenerClass,com.elrorio.util.dispatch.Listener listener){

    registry.removeListener(listener, listenerClass);
}

public <H extends java.lang.Object>java.util.List<H> getListeners(java.lang.Class listenerClass){

    return registry.getListeners(listenerClass);
}

public <H extends com.elrorio.util.dispatch.Event, E extends com.elrorio.util.dispatch.EventHandler<H> >E dispatchEvent(E eventHandler){

    boolean bFlags = DispatchFlags.enabled;
    try {
        java.util.List<H> listeners = getListeners(eventHandler.getClass());
        if (listeners == null){

            return eventHandler;
        }
        for (int i = 0, n = listeners.size(); i < n; i++) {
            if (bFlags){

                return eventHandler;
            }
            eventHandler.handle(listeners.get(i), this);
            if (bFlags) break;

        }

    } catch (Throwable t) {

        throw t;
    }

    return eventHandler;
}

public <H extends com.elrorio.util.dispatch.Message, R extends com.elrorio.util.dispatch.Processor<H> >R process(R processor) throws com.elrorio.util.dispatch.DispatchException {

    boolean bFlags = DispatchFlags.enabled;
    try {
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
                if (processor.handle(listeners.get(i), this)){

                    return processor;
                }
                if (bFlags) break;

            }

            processor.finish();
        }

    } catch (com.elrorio.util.dispatch.DispatchException de) {

        throw de;
    } catch (Throwable t) {

        throw new com.elrorio.util.dispatch.DispatchException(processor,t);
    }

    return processor;
}

public java.lang.Object getAttribute(java.lang.Object name){

    return attributes.get(name);
}

public java.lang.Object removeAttribute(java.lang.Object name){

    return attributes.remove(name);
}

public com.elrorio.util.dispatch.Dispatcher setAttribute(java.lang.Object name,java.lang.Object value){

    attributes.put(name, value);return this;
}

public java.util.Iterator<java.lang.Object> attributeKeys(){

    return attributes.keySet().iterator();
}

public void clearAttributes(){

    attributes.clear();
}

@Override
public java.lang.String toString(){

    java.lang.StringBuilder sb =
            new java.lang.StringBuilder();

    sb.append(prefix);
    sb.append(name);sb.append('\'');
    sb.append('}');


    return sb.toString();
}
}
