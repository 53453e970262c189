/*
 * A DispatchException built from only a processor, so its message and cause are null. Its toString
 * adds one more static text piece in front of the parent's text, which already includes the
 * processor. That piece is built once in the static block by the same index-keyed XOR loop.
 */
package com.elrorio.util.dispatch;

public class UnhandledDispatchException extends DispatchException {

    /**
     * Filled once when the class loads and placed in front of DispatchException.toString().
     */
    private static final String prefix;

    static {
        final java.lang.String s = "";
        final java.lang.StringBuilder sb =

                new java.lang.StringBuilder();

        for (int i = 0, len = s.length(); i < len; i++) {
            char c = s.charAt(i);

            switch (i % 5) {
                case 0: {
                    c ^= 31;
                    break;
                }
                case 1: {
                    c ^= 66;
                    break;
                }
                case 2: {
                    c ^= 90;
                    break;
                }
                case 3: {
                    c ^= 76;
                    break;
                }
                default: {
                    c ^= 17;
                    break;

                }
            }
            sb.append(c);
        }

        prefix = new java.lang.String(sb.toString()).intern();
    }

    public UnhandledDispatchException(Processor processor) {
        // Goes through the one-argument parent constructor, which leaves the message and cause
        // null.
        super(processor);
    }

    @Override
    public String toString() {
        return prefix + super.toString();
    }
}
