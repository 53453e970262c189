/*
 * Signals that a TelnetTask did not reach its prompt in time and carries that task for the caller.
 * Its message joins two entries from a static table around the task's end-prompt timeout, and
 * those entries are built by XORing chars with a five-key cycle.
 */
package com.elrorio.inet.telnet;

public class TelnetTaskTimeoutException extends TelnetException {

    public TelnetTaskTimeoutException(TelnetTask task) {
        // The timeout is read when the exception is built, so the message shows the task's
        // end-prompt timeout at that moment.
        super(strings[1] + task.getEndPromptTimeout() + strings[0]);
        this.task = task;
    }

    public TelnetTask getTask() {
        return task;
    }

    /**
     * Kept so the caller can inspect the failed task, for example its partial response.
     */
    private TelnetTask task;
    private static final String strings[];
    /**
     * Fills both entries by XORing each char with the key at its position modulo 5 (100, 88, 75,
     * 79, 52) and interning; position 6 gives 6 % 5 = 1, so key 88.
     */
    static
    {
    	String values[] = new String[2];
    	int i;
    	int key;
    	int length;
    	char chars[] = "".toCharArray();
    	length = chars.length;
    	for(i = 0; length > i; i++)
        {
            switch(i % 5)
            {
            case 0:
                key = 100;
                break;

            case 1:
                key = 88;
                break;

            case 2:
                key = 75;
                break;

            case 3:
                key = 79;
                break;

            default:
                key = 52;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        values[0] = (new String(chars)).intern();
        chars = "".toCharArray();
        length = chars.length;
        for(i = 0; length > i; i++)
        {
            switch(i % 5)
            {
            case 0:
                key = 100;
                break;

            case 1:
                key = 88;
                break;

            case 2:
                key = 75;
                break;

            case 3:
                key = 79;
                break;

            default:
                key = 52;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        values[1] = (new String(chars)).intern();
        strings = values;
    }
}
