package com.elrorio.inet.telnet;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.regex.Pattern;

/**
 * One step of a telnet script: wait for a start prompt, send a command with its
 * terminator, then collect the response up to an end prompt. Prompts match as text,
 * or as a regular expression over the last characters received. Timeouts run on the clock.
 */
public class TelnetTask {

    private final String name;
    private final String startPrompt;
    private final String command;
    private final String endPrompt;
    private String terminator = "\n";
    private boolean startPromptRegex;
    private boolean endPromptRegex;
    private int regexMatchLength = 20;
    private long startPromptTimeout = -1;
    private long endPromptTimeout = -1;
    private boolean debug;
    private PrintStream debugStream;
    /** The charset of the command; null takes the session's. */
    protected String characterSet;

    /** The task run after this one. */
    TelnetTask nextTask;

    private final StringBuilder received = new StringBuilder();
    private boolean started;
    private boolean commandSent;
    private boolean complete;
    private boolean timedOut;
    private long deadline;

    public TelnetTask(String name, String startPrompt, String command, String endPrompt) {
        this.name = name;
        this.startPrompt = startPrompt;
        this.command = command;
        this.endPrompt = endPrompt;
    }

    /** A task without a start prompt sends its command as soon as it starts. */
    public TelnetTask(String startPrompt, String command, String endPrompt) {
        this(null, startPrompt, command, endPrompt);
    }

    public synchronized void setTerminator(String terminator) {
        this.terminator = terminator;
    }

    public synchronized void setStartPromptRegex(boolean regex) {
        this.startPromptRegex = regex;
    }

    public synchronized void setEndPromptRegex(boolean regex) {
        this.endPromptRegex = regex;
    }

    public synchronized void setRegexMatchLength(int length) {
        this.regexMatchLength = length;
    }

    public synchronized void setStartPromptTimeout(long timeout) {
        this.startPromptTimeout = timeout;
    }

    public synchronized void setEndPromptTimeout(long timeout) {
        this.endPromptTimeout = timeout;
    }

    public synchronized long getEndPromptTimeout() {
        return endPromptTimeout;
    }

    public synchronized void setDebug(boolean debug) {
        this.debug = debug;
    }

    public synchronized void setDebugStream(PrintStream debugStream) {
        this.debugStream = debugStream;
    }

    /**
     * Starts waiting, with text already received; sends the command at once without a start prompt,
     * and then the text received before it is no part of the response.
     */
    synchronized void start(TelnetScript script, String text) throws IOException {
        started = true;
        if (startPrompt == null) {
            send(script);
            return;
        } else if (!commandSent) {
            deadline = startPromptTimeout > 0 ? System.currentTimeMillis() + startPromptTimeout : 0;
        }
        receive(script, text);
    }

    /** Takes the start prompt and the command as done: the task waits for its end prompt. */
    protected synchronized void waitForEndPrompt() {
        commandSent = true;
        deadline = endPromptTimeout > 0 ? System.currentTimeMillis() + endPromptTimeout : 0;
    }

    /** Takes received text: matches the start prompt, then collects the response up to the end prompt. */
    synchronized void receive(TelnetScript script, String text) throws IOException {
        if (!started || isComplete() || text.length() == 0) {
            return;
        }
        received.append(text);
        if (!commandSent) {
            if (matches(startPrompt, startPromptRegex)) {
                received.setLength(0);
                send(script);
            }
        } else if (endPrompt != null && matches(endPrompt, endPromptRegex)) {
            complete = true;
        }
    }

    /** Sends the command to the script's stream, in the task's charset or else the script's. */
    private void send(TelnetScript script) throws IOException {
        waitForEndPrompt();
        if (debug && debugStream != null) {
            debugStream.println((name != null ? name + ": " : "") + command);
        }
        if (command != null) {
            String line = command + (terminator != null ? terminator : "");
            String charset = characterSet != null ? characterSet : script.charset();
            OutputStream out = script.output();
            out.write(charset != null ? line.getBytes(charset) : line.getBytes());
            out.flush();
        }
    }

    private boolean matches(String prompt, boolean regex) {
        if (!regex) {
            return received.indexOf(prompt) >= 0;
        }
        int from = Math.max(0, received.length() - regexMatchLength);
        return Pattern.compile(prompt).matcher(received.substring(from)).find();
    }

    /** True when the end prompt was seen, the task timed out or was cancelled. */
    public synchronized boolean isComplete() {
        if (!complete && started && deadline > 0 && System.currentTimeMillis() > deadline) {
            timedOut = true;
            complete = true;
        }
        return complete;
    }

    public synchronized boolean isTimedOut() {
        isComplete();
        return timedOut;
    }

    public synchronized void cancel() {
        complete = true;
    }

    /** The text received since the command was sent. */
    public synchronized String getResponse() {
        return commandSent ? received.toString() : "";
    }
}
