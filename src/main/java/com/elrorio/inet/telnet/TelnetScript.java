package com.elrorio.inet.telnet;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Runs telnet tasks one after another on the data received from the server.
 */
public class TelnetScript {

    final Telnet telnet;
    TelnetTask firstTask;
    TelnetTask lastTask;
    private TelnetTask currentTask;

    public TelnetScript(Telnet telnet) {
        this.telnet = telnet;
    }

    /** The stream commands go to. */
    protected OutputStream output() throws IOException {
        return telnet.getOutputStream();
    }

    /** The charset of received text and of commands; null is the platform's. */
    protected String charset() {
        return telnet.getCharacterSet();
    }

    /** Adds a task to the end of the script; starts it when no other task runs. */
    public synchronized void addTask(TelnetTask task) throws TelnetException {
        if (lastTask == null) {
            firstTask = task;
        } else {
            lastTask.nextTask = task;
        }
        lastTask = task;
        if (currentTask == null || currentTask.isComplete() && currentTask.nextTask == task) {
            run(task, "");
        }
    }

    public synchronized void clear() {
        firstTask = null;
        lastTask = null;
        currentTask = null;
    }

    public synchronized TelnetTask getCurrentTask() {
        return currentTask;
    }

    /** Feeds received bytes to the running task, and starts the next when it completes. */
    public synchronized void transact(byte[] data) throws TelnetException {
        if (currentTask == null || data.length == 0) {
            return;
        }
        String text;
        try {
            String charset = charset();
            text = charset != null ? new String(data, charset) : new String(data);
            currentTask.receive(this, text);
        } catch (IOException e) {
            throw new TelnetException(e.toString());
        }
        if (currentTask.isComplete() && !currentTask.isTimedOut() && currentTask.nextTask != null) {
            // the text of the task just done may already hold the next start prompt
            run(currentTask.nextTask, currentTask.getResponse());
        }
    }

    private void run(TelnetTask task, String text) throws TelnetException {
        currentTask = task;
        try {
            task.start(this, text);
        } catch (IOException e) {
            throw new TelnetException(e.toString());
        }
        if (task.isComplete() && !task.isTimedOut() && task.nextTask != null) {
            run(task.nextTask, task.getResponse());
        }
    }
}
