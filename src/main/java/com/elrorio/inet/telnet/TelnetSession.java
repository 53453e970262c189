/*
 * Drives a scripted Telnet session on top of a Telnet connection: each login step or command
 * becomes a TelnetTask queued on a TelnetScript, and the calling thread polls until that task
 * completes, times out or is interrupted. In synchronous mode an inner listener feeds every block
 * of received and error data into the script, which lets queued tasks advance. Prompts, terminator
 * and regex settings are read from fields when each task is built, so setters must be called
 * before connect or send to take effect. After a successful wait the script is cleared, so each
 * public call starts with an empty task list.
 */
package com.elrorio.inet.telnet;

import java.io.IOException;
import java.io.PrintStream;

/**
 * Calls that build and wait on tasks are synchronized, so one thread at a time runs a login or
 * command; interrupt and debug are not, so another thread can reach them while a wait holds the
 * monitor.
 */
public class TelnetSession {

    /**
     * Every shorter constructor delegates to the four-argument one, defaulting to port 23 (the
     * standard Telnet port), no character set and synchronous mode.
     */
    public TelnetSession(String hostname) {
        this(hostname, 23, null, true);
    }

    public TelnetSession(String hostname, boolean bSynchronous) {
        this(hostname, 23, null, bSynchronous);
    }

    public TelnetSession(String hostname, String characterSet) {
        this(hostname, 23, characterSet, true);
    }

    public TelnetSession(String hostname, String characterSet, boolean bSynchronous) {
        this(hostname, 23, characterSet, bSynchronous);
    }

    public TelnetSession(String hostname, int port, boolean bSynchronous) {
        this(hostname, port, null, bSynchronous);
    }

    public TelnetSession(String hostname, int port) {
        this(hostname, port, null, true);
    }

    public TelnetSession(String hostname, int port, String characterSet) {
        this(hostname, port, characterSet, true);
    }

    /**
     * The Telnet object is created here but not connected; the network connection opens only in
     * connect.
     */
    public TelnetSession(String hostname, int port, String characterSet, boolean bSynchronous) {
        telnet = new Telnet(hostname, port);

        // A null character set leaves both this session and the Telnet object on their own
        // defaults; sendRaw then encodes with the platform charset.
        if (characterSet != null) {
            this.characterSet = characterSet;
            telnet.setCharacterSet(characterSet);
        }

        // Only in synchronous mode is the session's own listener registered; without it nothing in
        // this class passes incoming data to the script.
        if (bSynchronous)
            telnet.addTelnetListener(new TelnetSessionListener());

        // The script shares the same Telnet object, so tasks added to it act on this connection.
        script = new TelnetScript(telnet);
    }

    /**
     * Builds one or two login tasks, connects, then blocks until they finish; a timeout of zero or
     * less sets no task timeouts and leaves the Telnet timeout unchanged.
     */
    public synchronized void connect(String username, String password, int timeout)
            throws TelnetException {

        // The non-short-circuit OR evaluates both operands; the branch is taken when at least one
        // credential is missing, and only the supplied one is sent.
        if (username == null | password == null) {

            // With only a username, the task waits for the login prompt, sends the name and ends
            // at the shell prompt, skipping any password step.
            if (username != null) {
                TelnetTask loginTask = new TelnetTask(strings[0], loginPrompt,
                        username, shellPrompt);
                loginTask.setTerminator(commandTerminator);
                loginTask.setStartPromptRegex(loginPromptRegex);
                loginTask.setEndPromptRegex(shellPromptRegex);
                loginTask.setRegexMatchLength(regexMatchLength);
                if (timeout > 0) {
                    loginTask.setStartPromptTimeout(timeout);
                    loginTask.setEndPromptTimeout(timeout);
                }
                loginTask.setDebug(telnet.getDebug());
                loginTask.setDebugStream(telnet.getDebugStream());
                script.addTask(loginTask);
            }

            // With only a password, the task starts at the password prompt and ends at the shell
            // prompt.
            if (password != null) {
                TelnetTask passwordTask = new TelnetTask(strings[5], passwordPrompt,
                        password, shellPrompt);
                passwordTask.setTerminator(commandTerminator);
                passwordTask.setStartPromptRegex(passwordPromptRegex);
                passwordTask.setEndPromptRegex(shellPromptRegex);
                passwordTask.setRegexMatchLength(regexMatchLength);
                if (timeout > 0) {
                    passwordTask.setStartPromptTimeout(timeout);
                    passwordTask.setEndPromptTimeout(timeout);
                }
                passwordTask.setDebug(telnet.getDebug());
                passwordTask.setDebugStream(telnet.getDebugStream());
                script.addTask(passwordTask);
            }
        } else {

            // With both credentials the two tasks chain: the login task ends where the password
            // task begins, at the password prompt.
            TelnetTask loginTask = new TelnetTask(strings[0], loginPrompt, username,
                    passwordPrompt);
            loginTask.setTerminator(commandTerminator);
            loginTask.setStartPromptRegex(loginPromptRegex);
            loginTask.setEndPromptRegex(passwordPromptRegex);
            loginTask.setRegexMatchLength(regexMatchLength);
            if (timeout > 0) {
                loginTask.setStartPromptTimeout(timeout);
                loginTask.setEndPromptTimeout(timeout);
            }

            TelnetTask passwordTask = new TelnetTask(strings[5], passwordPrompt, password,
                    shellPrompt);
            passwordTask.setTerminator(commandTerminator);
            passwordTask.setStartPromptRegex(passwordPromptRegex);
            passwordTask.setEndPromptRegex(shellPromptRegex);
            passwordTask.setRegexMatchLength(regexMatchLength);
            // Only the end-prompt timeout is set on this task in this branch; its start prompt is
            // the login task's end prompt.
            if (timeout > 0)
                passwordTask.setEndPromptTimeout(timeout);

            // Debug flag and stream are read now and handed to the tasks, so a later setDebug does
            // not change these tasks.
            loginTask.setDebug(telnet.getDebug());
            loginTask.setDebugStream(telnet.getDebugStream());
            passwordTask.setDebug(telnet.getDebug());
            passwordTask.setDebugStream(telnet.getDebugStream());
            script.addTask(loginTask);
            script.addTask(passwordTask);
        }

        // The Telnet timeout is set before connecting so it applies to the connection being
        // opened.
        if (timeout > 0) {
            telnet.setTimeout(timeout);
        }

        // The first task is captured before connecting so the wait below starts from the head of
        // the chain.
        TelnetTask currentTask = script.firstTask;
        telnet.connect();
        if (currentTask != null) {
            // wait for every task but the last one to complete in turn
            do {
                // Polls every half second; an InterruptedException from sleep is ignored, so only
                // the interrupted flag or task completion ends this loop.
                while (currentTask != null && !currentTask.isComplete() && !interrupted) {
                    try {
                        Thread.sleep(500L);
                    }
                    catch(Exception exception) { }
                }
                // A timed-out task aborts the whole login with an exception that carries that
                // task.
                if (currentTask != null && currentTask.isTimedOut())
                    throw new TelnetTaskTimeoutException(currentTask);
                // The loop stops once the current task is the last one; for example with two tasks
                // it waits for the login task, moves to the password task, sees its nextTask is
                // null and exits, leaving that task to the wait below. With one task the body
                // waits for it and moves to null.
                if (!interrupted)
                    currentTask = currentTask.nextTask;
            } while (currentTask != null && currentTask.nextTask != null && !interrupted);

            // On interrupt both the task in progress and the final task are cancelled, and the
            // flag is reset so the next call starts uninterrupted.
            if (interrupted) {
                if (currentTask != null) {
                    debug(strings[2]);
                    currentTask.cancel();
                    script.lastTask.cancel();
                    debug(strings[4]);
                }
                interrupted = false;
            }
        }

        // The last task is waited on separately; if the loop above already saw it complete, this
        // loop does not run.
        TelnetTask lastTask = script.lastTask;
        if (lastTask != null) {
            while (!lastTask.isComplete() && !interrupted) {
                try {
                    Thread.sleep(500L);
                }
                catch(Exception exception) { }
            }
            if (interrupted) {
                lastTask.cancel();
                interrupted = false;
            }
            // Checked after the wait, so a timed-out final task throws before the script is
            // cleared.
            if (lastTask.isTimedOut())
                throw new TelnetTaskTimeoutException(lastTask);
        }
        
        debug(strings[1]);
        script.clear();
        debug(strings[3]);
      }

    /**
     * A timeout of -1 means no task or connection timeout is set.
     */
    public synchronized void connect(String username, String password)
            throws TelnetException {
        connect(username, password, -1);
    }

    /**
     * Sends one command and returns the text collected until the shell prompt appears; the null
     * first argument gives no start prompt to wait for, unlike the login tasks.
     */
    public synchronized String send(String command, long timeout)
            throws TelnetException {
        TelnetTask task = new TelnetTask(null, command, shellPrompt);
        task.setTerminator(commandTerminator);
        task.setEndPromptRegex(shellPromptRegex);
        task.setRegexMatchLength(regexMatchLength);
        script.telnet.debug(command);

        if (timeout > 0) {
            task.setEndPromptTimeout(timeout);
        }

        script.addTask(task);
        // Fixed 100 ms polling here; pollingInterval is used only by sendWait.
        while (task.isComplete() == false && !interrupted) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {}
        }
        // After an interrupt the task is cancelled but still checked for timeout, and its
        // response, whatever it holds, is returned.
        if (interrupted) {
            task.cancel();
            interrupted = false;
        }
        if (task.isTimedOut()) {
            throw new TelnetTaskTimeoutException(task);
        }
        String response = task.getResponse();
        script.clear();
        return response;
    }

    /**
     * Only sets a volatile flag; whichever wait loop or listener reads it next cancels the current
     * task and clears it.
     */
    public void interrupt() {
        interrupted = true;
        debug(strings[8]);
    }

    public synchronized String send(String command)
            throws TelnetException {
        return send(command, -1);
    }

    public synchronized String sendWait(String command, String waitFor,
            long timeout) throws TelnetException {
        return sendWait(command, waitFor, false, timeout);
    }

    /**
     * Like send, but the end of the response is waitFor instead of the shell prompt, matched as a
     * regex when waitForRegex is true and literally otherwise.
     */
    public synchronized String sendWait(String command, String waitFor,
            boolean waitForRegex, long timeout)
            throws TelnetException {
        TelnetTask task = new TelnetTask(null, command, waitFor);
        task.setEndPromptRegex(waitForRegex);
        task.setRegexMatchLength(regexMatchLength);
        if (timeout > 0) {
            task.setEndPromptTimeout(timeout);
        }
        task.setTerminator(commandTerminator);
        script.addTask(task);
        while (task.isComplete() == false && !interrupted) {
            try {
                // Unlike send, an InterruptedException here is printed and the loop continues.
                Thread.sleep(pollingInterval);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }
        if (interrupted) {
            task.cancel();
            interrupted = false;
        }
        if (task.isTimedOut()) {
            throw new TelnetTaskTimeoutException(task);
        }
        String response = task.getResponse();
        script.clear();
        return response;
    }

    public synchronized String sendWait(String command, String waitFor)
            throws TelnetException {
        return sendWait(command, waitFor, false, -1);
    }

    public synchronized String sendWait(String command, String waitFor,
            boolean waitForRegex)
            throws TelnetException {
        return sendWait(command, waitFor, waitForRegex, -1);
    }

    /**
     * Writes the command plus the terminator straight to the stream without queuing a task, so no
     * prompt is awaited and no response is gathered.
     */
    public synchronized void sendNoWait(String command) throws IOException {
        ((TelnetOutputStream)telnet.getOutputStream()).println(command, commandTerminator);
    }

    /**
     * Writes the string as bytes with no terminator added and flushes at once.
     */
    public synchronized void sendRaw(String str) throws IOException {
        TelnetOutputStream telnetoutputstream = (TelnetOutputStream)telnet.getOutputStream();
        // An unknown charset name makes getBytes throw UnsupportedEncodingException, which is an
        // IOException and so leaves this method.
        if (characterSet != null) {
          telnetoutputstream.write(str.getBytes(characterSet));
          telnetoutputstream.flush();
          return;
        }
        telnetoutputstream.write(str.getBytes());
        telnetoutputstream.flush();
    }

    public synchronized void disconnect() throws TelnetException {
        telnet.disconnect();
    }

    public synchronized String getLoginPrompt() {
        return loginPrompt;
    }

    public synchronized String getPasswordPrompt() {
        return passwordPrompt;
    }

    public synchronized String getShellPrompt() {
        return shellPrompt;
    }

    public synchronized void setLoginPrompt(String loginPrompt) {
        setLoginPrompt(loginPrompt, false);
    }

    /**
     * The flag decides whether the prompt is later passed to tasks as a regex or a literal text.
     */
    public synchronized void setLoginPrompt(String loginPrompt,
            boolean loginPromptRegex) {
        this.loginPrompt = loginPrompt;
        this.loginPromptRegex = loginPromptRegex;
    }

    public synchronized void setPasswordPrompt(String passwordPrompt) {
        setPasswordPrompt(passwordPrompt, false);
    }

    public synchronized void setPasswordPrompt(String passwordPrompt,
            boolean passwordPromptRegex) {
        this.passwordPrompt = passwordPrompt;
        this.passwordPromptRegex = passwordPromptRegex;
    }

    public synchronized void setShellPrompt(String shellPrompt) {
        setShellPrompt(shellPrompt, false);
    }

    public synchronized void setShellPrompt(String shellPrompt,
            boolean shellPromptRegex) {
        this.shellPrompt = shellPrompt;
        this.shellPromptRegex = shellPromptRegex;
    }

    /**
     * Handed to every task built afterwards as its regex match length.
     */
    public synchronized void setRegexMatchLength(int regexMatchLength) {
        this.regexMatchLength = regexMatchLength;
    }

    public synchronized int getRegexMatchLength() {
        return regexMatchLength;
    }

    public synchronized void setPollingInterval(int pollingInterval) {
        this.pollingInterval = pollingInterval;
    }

    public synchronized int getPollingInterval() {
        return pollingInterval;
    }

    public synchronized boolean isDebug() {
        return telnet.getDebug();
    }

    /**
     * Not synchronized, so interrupt and the listener can log while another thread holds the
     * session monitor.
     */
    public void debug(String message) {
        telnet.debug(message);
    }

    public synchronized void setDebug(boolean debug) {
        telnet.setDebug(debug);
    }

    public synchronized void setDebugStream(PrintStream out) {
        telnet.setDebugStream(out);
    }

    public synchronized PrintStream getDebugStream() {
        return telnet.getDebugStream();
    }

    public synchronized String getCommandTerminator() {
        return commandTerminator;
    }

    public synchronized void setCommandTerminator(String commandTerminator) {
        this.commandTerminator = commandTerminator;
    }

    public synchronized int getPort() {
        return telnet.getPort();
    }

    public synchronized String getHostname() {
        return telnet.getHostname();
    }

    public synchronized void setHostname(String hostname) {
        telnet.setHostname(hostname);
    }

    public synchronized void setPort(int port) {
        telnet.setPort(port);
    }

    public synchronized void addTelnetListener(TelnetListener listener) {
        telnet.addTelnetListener(listener);
    }

    public synchronized void removeTelnetListener(TelnetListener listener) {
        telnet.removeTelnetListener(listener);
    }

    /**
     * Sleeps for the given time and ignores any exception, including interruption of the calling
     * thread.
     */
    public void pause(long milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (Exception exception) { }
    }

    public synchronized Telnet getTelnet() {
        return telnet;
    }

    /**
     * The single connection shared by the script, the listener and all send methods.
     */
    private Telnet telnet;
    /**
     * Holds the queue of tasks for the current call; cleared after each successful wait.
     */
    private TelnetScript script;
    /**
     * Default login and password prompts come from the static string table.
     */
    private String loginPrompt = strings[6];
    private String passwordPrompt = strings[7];
    private String shellPrompt = "";
    /**
     * Appended by tasks and by sendNoWait after each command sent.
     */
    private String commandTerminator = "\n";
    /**
     * False means the matching prompt is matched as a literal text, not a regex.
     */
    private boolean loginPromptRegex = false;
    private boolean passwordPromptRegex = false;
    private boolean shellPromptRegex = false;
    /**
     * Sleep in milliseconds between completion checks in sendWait only.
     */
    private int pollingInterval = 100;
    /**
     * Default of 20 is passed to each task through setRegexMatchLength.
     */
    private int regexMatchLength = 20;
    /**
     * Volatile because interrupt is called without the lock from another thread while connect,
     * send or the listener poll it.
     */
    private volatile boolean interrupted = false;

    /**
     * Registered only in synchronous mode; it is the path by which incoming bytes reach the
     * script's tasks.
     */
    private class TelnetSessionListener implements TelnetListener {

        public void receivedData(TelnetEvent telnetevent) {
        	// The flag is read once; if the session is already interrupted the event's data is not
        	// passed to the script.
        	boolean flag = interrupted;
            if (!flag) {
                try {
                  // Alternates regular data and error data into the script, pausing 100 ms after
                  // each, and repeats until getData returns an empty array.
                  for (byte[] data = telnetevent.getData(); data.length > 0;) {
                    script.transact(data);
                    pause(100L);
                    // Assigns and tests the flag in one step; on interrupt the current task is
                    // cancelled, the flag reset and the loop left.
                    if (flag = interrupted) {
                      if (script.getCurrentTask() != null) {
                        debug(strings[2]);
                        script.getCurrentTask().cancel();
                        debug(strings[4]);
                      }
                      interrupted = false;
                      break;
                    }
                    // Error data goes through the same transact call, so tasks see both streams.
                    data = telnetevent.getErrorData();
                    script.transact(data);
                    pause(100L);
                    if (flag = interrupted) {
                      if (script.getCurrentTask() != null) {
                        debug(strings[2]);
                        script.getCurrentTask().cancel();
                        debug(strings[4]);
                      }
                      interrupted = false;
                      break;
                    }
                    // Fetching data again decides whether the loop runs once more; an exception
                    // anywhere in the loop is swallowed and ends the handler.
                    data = telnetevent.getData();
                    flag = interrupted;
                  }
                }
                catch (Exception exception) {}
              }
        }

        public void telnetSent(TelnetEvent telnetevent) {}

        public void telnetAction(TelnetEvent telnetevent) {}

        public void telnetError(TelnetEvent telnetevent) {}

        public void errorData(TelnetEvent telnetevent) {}

        public void telnetConnected(TelnetEvent telnetevent) {
        }

        public void telnetDisconnected(TelnetEvent telnetevent) {}

        private TelnetSessionListener() {}

    }
    /**
     * Null means sendRaw falls back to the platform charset.
     */
    private String characterSet = null;
    /**
     * Holds the nine messages and prompt defaults used above, filled once by the static block
     * below.
     */
    private static final String strings[];
    /**
     * Builds each entry by XORing every char with a key chosen by position modulo 5 and interning
     * the result; for example position 7 gives 7 % 5 = 2, so key 25.
     */
    static
    {
    	String values[] = new String[9];
    	int i;
    	int key;
    	int length;
    	char chars[] = "".toCharArray();
    	length = chars.length;
    	for(i = 0; length > i; i++)
        {
            // The keys cycle 74, 119, 25, 95, 66 and repeat every five chars.
            switch(i % 5)
            {
            case 0:
                key = 74;
                break;

            case 1:
                key = 119;
                break;

            case 2:
                key = 25;
                break;

            case 3:
                key = 95;
                break;

            default:
                key = 66;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        // Each later entry repeats the same steps on its own char array with the same key cycle.
        values[0] = (new String(chars)).intern();
        chars = "".toCharArray();
        length = chars.length;
        for(i = 0; length > i; i++)
        {
            switch(i % 5)
            {
            case 0:
                key = 74;
                break;

            case 1:
                key = 119;
                break;

            case 2:
                key = 25;
                break;

            case 3:
                key = 95;
                break;

            default:
                key = 66;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        values[1] = (new String(chars)).intern();
        chars = "".toCharArray();
        length = chars.length;
        for(i = 0; length > i; i++)
        {
            switch(i % 5)
            {
            case 0:
                key = 74;
                break;

            case 1:
                key = 119;
                break;

            case 2:
                key = 25;
                break;

            case 3:
                key = 95;
                break;

            default:
                key = 66;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        values[2] = (new String(chars)).intern();
        chars = "".toCharArray();
        length = chars.length;
        for(i = 0; length > i; i++)
        {
            switch(i % 5)
            {
            case 0:
                key = 74;
                break;

            case 1:
                key = 119;
                break;

            case 2:
                key = 25;
                break;

            case 3:
                key = 95;
                break;

            default:
                key = 66;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        values[3] = (new String(chars)).intern();
        chars = "".toCharArray();
        length = chars.length;
        for(i = 0; length > i; i++)
        {
            switch(i % 5)
            {
            case 0:
                key = 74;
                break;

            case 1:
                key = 119;
                break;

            case 2:
                key = 25;
                break;

            case 3:
                key = 95;
                break;

            default:
                key = 66;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        values[4] = (new String(chars)).intern();
        chars = "".toCharArray();
        length = chars.length;
        for(i = 0; length > i; i++)
        {
            switch(i % 5)
            {
            case 0:
                key = 74;
                break;

            case 1:
                key = 119;
                break;

            case 2:
                key = 25;
                break;

            case 3:
                key = 95;
                break;

            default:
                key = 66;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        values[5] = (new String(chars)).intern();
        chars = "".toCharArray();
        length = chars.length;
        for(i = 0; length > i; i++)
        {
            switch(i % 5)
            {
            case 0:
                key = 74;
                break;

            case 1:
                key = 119;
                break;

            case 2:
                key = 25;
                break;

            case 3:
                key = 95;
                break;

            default:
                key = 66;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        values[6] = (new String(chars)).intern();
        chars = "".toCharArray();
        length = chars.length;
        for(i = 0; length > i; i++)
        {
            switch(i % 5)
            {
            case 0:
                key = 74;
                break;

            case 1:
                key = 119;
                break;

            case 2:
                key = 25;
                break;

            case 3:
                key = 95;
                break;

            default:
                key = 66;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        values[7] = (new String(chars)).intern();
        chars = "".toCharArray();
        length = chars.length;
        for(i = 0; length > i; i++)
        {
            switch(i % 5)
            {
            case 0:
                key = 74;
                break;

            case 1:
                key = 119;
                break;

            case 2:
                key = 25;
                break;

            case 3:
                key = 95;
                break;

            default:
                key = 66;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        values[8] = (new String(chars)).intern();
        // The array is published only after all nine entries are filled.
        strings = values;
    }

}
