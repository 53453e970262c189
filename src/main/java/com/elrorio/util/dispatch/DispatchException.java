/*
 * An exception that carries the Processor being dispatched when a failure happened. All
 * constructors chain down to the three-argument one, which alone sets the processor field. When
 * DispatchFlags.enabled is false, wrap wraps a Throwable that is not already a DispatchException;
 * otherwise it returns the given Throwable cast to this type. toString places two static text
 * pieces, built once in the static block, around the processor and the standard Throwable text.
 */
package com.elrorio.util.dispatch;

/**
 * Exception raised while dispatching; keeps the <code>Processor</code> it
 * relates to.
 */
public class DispatchException extends Exception {

    /**
     * Final and set only by the three-argument constructor; it may be null when a caller passes
     * null.
     */
    private final Processor processor;

    /**
     * Two text pieces that toString puts before and after the processor, filled once when the
     * class loads.
     */
    private static final String[] prefix;

    static {
        final String s1 = "";
        java.lang.StringBuilder sb = new java.lang.StringBuilder();
        // Each char is XOR-ed with a key chosen by its index mod 5, so the keys repeat every five
        // chars. The second string below goes through the same loop.
        for (int i = 0, len = s1.length(); i < len; i++) {
            char c = s1.charAt(i);
            switch (i % 5) {
                case 0: {
                    c ^= 47;
                    break;
                }
                case 1: {
                    c ^= 101;
                    break;
                }
                case 2: {
                    c ^= 123;
                    break;
                }
                case 3: {
                    c ^= 59;
                    break;
                }
                default: {
                    c ^= 22;
                    break;
                }
            }
            sb.append(c);
        }
        final String first = new java.lang.String(sb.toString()).intern();

        final String s2 = "";
        sb = new java.lang.StringBuilder();
        for (int i = 0, len = s2.length(); i < len; i++) {
            char c = s2.charAt(i);
            switch (i % 5) {
                case 0: {
                    c ^= 47;
                    break;
                }
                case 1: {
                    c ^= 101;
                    break;
                }
                case 2: {
                    c ^= 123;
                    break;
                }
                case 3: {
                    c ^= 59;
                    break;
                }
                default: {
                    c ^= 22;
                    break;
                }
            }
            sb.append(c);
        }

        // Index 0 goes before the processor in toString, and index 1 goes between the processor
        // and super.toString().
        prefix = new java.lang.String[] {
            first,
            new java.lang.String(sb.toString()).intern()
        };
    }

public static  DispatchException wrap(Processor processor,Throwable t){

  Throwable du = t;

      // A new exception is made only when the flag is false and t is not already a
      // DispatchException; an existing DispatchException is returned as is, so it is not nested.
      if (!DispatchFlags.enabled){

        if (!(du instanceof DispatchException)){

            return new DispatchException(processor,t);
        }

        du = t;
    }

    return (DispatchException)du;
}

public  DispatchException(Processor processor){

    this(processor,null,null);
}

public  DispatchException(Processor processor,String message){

    this(processor,message,null);
}

public  DispatchException(Processor processor,String message,Throwable cause){

    super(message, cause);
    this.processor = processor;
}

public  DispatchException(Processor processor,Throwable cause){

    // The message becomes cause.toString(), so getMessage() shows the cause's class and text. With
    // a null cause, the message and the cause both stay null.
    this(processor,cause != null ? cause.toString() : null, cause);
}

public Processor getProcessor(){
   
return processor;
}

@Override
public  String toString(){

    // String concatenation turns a null processor into the text "null" rather than throwing.
    return prefix [0] + processor + prefix [1] + super.toString(); }
}
