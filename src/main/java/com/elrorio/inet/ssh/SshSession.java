package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.util.SshParameters;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

public class SshSession {

  private String shellPrompt = "";
  private String commandTerminator = "\n";
  private Ssh ssh;
  private SshScript script;
  private SshParameters parameters;
  private boolean shellPromptRegex = false;

  private int pollingInterval = 100;

  private int regexMatchLength = 20;

  private String characterSet = null;

  private volatile boolean interrupted = false;

  private static final String[] strings;

  static {
    strings = new String[] {decode(""), decode("")};
  }

  // XOR-decodes an obfuscated string constant
  private static String decode(String encoded) {
    int[] key = {96, 45, 70, 104, 125};
    char[] chars = encoded.toCharArray();
    for (int index = 0; index < chars.length; index++) {
      chars[index] = (char) (chars[index] ^ key[index % 5]);
    }
    return new String(chars).intern();
  }

  public SshSession(SshParameters parameters) throws SshException {
    this(parameters, new Ssh(parameters));
  }

  public SshSession(SshParameters parameters, Ssh ssh) throws SshException {
    this.parameters = new SshParameters(parameters);
    this.ssh = ssh;
    this.script = new SshScript(ssh);
  }

  /**
   * Constructor.
   * This constructor initializes the connection with the specified parameters
   *
   * @param host     hostname of ssh server
   * @param port     port number of ssh server
   * @param username the user to logon as
   * @param password the password to use to logon
   */
  public SshSession(String host, int port, String username, String password) throws SshException {
    this(new SshParameters(host, port, username, password));
  }

  /**
   * Constructor.
   * This constructor initializes the connection with the specified parameters on the default port 22
   *
   * @param host     hostname of ssh server
   * @param username the user to logon as
   * @param password the password to use to logon
   */
  public SshSession(String host, String username, String password) throws SshException {
    this(host, 22, username, password);
  }


  /**
   * Open connection.
   * Opens the connection to the ssh host using the passed in parameters.
   *
   * @param connectTimeout The amount of time to wait for a connection to be established.
   */
  public synchronized void connect(int connectTimeout) throws SshException {
    SshTask connectTask = new SshTask(strings[0], shellPrompt, null, shellPrompt);
    connectTask.setTerminator(commandTerminator);
    connectTask.setStartPromptRegex(shellPromptRegex);
    connectTask.setEndPromptRegex(shellPromptRegex);
    connectTask.setRegexMatchLength(regexMatchLength);
    connectTask.setCharacterSet(characterSet);

    if (connectTimeout > 0) {
      connectTask.setStartPromptTimeout(connectTimeout);
      connectTask.setEndPromptTimeout(connectTimeout);
    }

    connectTask.setDebug(ssh.getDebug());
    connectTask.setDebugStream(ssh.getDebugStream());
    script.addTask(connectTask);

    connectTask.setStatus(2);

    if (connectTimeout > 0) {
      ssh.setTimeout(connectTimeout);
    }

    ssh.connect();

    connectTask = script.currentTask;

    boolean exec = (connectTask != null);
    while (exec && !connectTask.isComplete() && !interrupted) {
      try {
        Thread.sleep(500L);
      } catch (Exception ie) {
        interrupted = true;
      }
    }

    if (exec && interrupted) {
      connectTask.cancel();
      interrupted = false;
    }

    if (exec && connectTask.isTimedOut()) {
      throw new SshTaskTimeoutException(connectTask);
    }

    script.clear();
  }

  public synchronized Ssh getSsh() {
    return ssh;
  }

  public synchronized void setSsh(Ssh ssh) {
    this.ssh = ssh;
  }

  /**
   * Open connection.
   * Opens the connection to the ssh host using the passed in parameters.
   */
  public synchronized void connect() throws SshException {
    connect(-1);
  }

  /**
   * Get Echo. Returns the echo flag of the underlying Ssh instance.
   *
   * @return true if commands are returned as part of the reply.
   */
  public synchronized boolean getEcho() {
    return ssh.getEcho();
  }

  /**
   * Set Echo. Sets the echo flag that is used to indicate whether the echo of commands sent to the host,
   * should be returned as part of the reply
   *
   * @param echo Use true if you wish for commands to be returned.
   */
  public synchronized void setEcho(boolean echo) {
    ssh.setEcho(echo);
  }

  /**
   * Send a command to the server and returns the result.
   * The send method sends a command to the host and returns the result of the command
   * as a String object.  The String object contains all response info upto the point
   * that the shell prompt was detected.
   *
   * @param command a command to send
   * @param timeout The amount of time to wait for the shell prompt.
   * @return Returns the response from sending the command.
   */
  public synchronized String send(String command, long timeout) throws SshException {
    SshTask task = new SshTask(null, command, shellPrompt);
    task.setTerminator(commandTerminator);
    task.setEndPromptRegex(shellPromptRegex);
    task.setRegexMatchLength(regexMatchLength);
    task.setCharacterSet(characterSet);

    if (timeout > 0) {
      task.setEndPromptTimeout(timeout);
    }

    task.setDebug(ssh.getDebug());
    task.setDebugStream(ssh.getDebugStream());

    script.addTask(task);

    while (!task.isComplete() && !interrupted) {
      try {
        Thread.sleep(pollingInterval);
      } catch (InterruptedException ie) {
        interrupted = true;
      }
    }

    if (interrupted) {
      task.cancel();
      interrupted = false;
    }

    if (task.isTimedOut()) {
      throw new SshTaskTimeoutException(task);
    }

    // retrieve the result and return
    String result = task.getResponse();
    script.clear();

    return result;
  }

  public synchronized String send(String command) throws SshException {
    return send(command, -1);
  }

  /**
   * Send a command to the server and returns the result with a user defined presentPrompt.
   *
   * @param command       a command to send
   * @param presentPrompt -- The prompt indicating that the command is complete.
   * @return Returns the response from sending the command.
   */
  public synchronized String send(String command, String presentPrompt) throws SshException {
    return sendWait(command, presentPrompt);
  }

  /**
   * Send a command to the server without waiting for a prompt.
   *
   * @param command a command to send
   */
  public synchronized void sendNoWait(String command) throws IOException {
    OutputStream ostream = ssh.getOutputStream();
    String line = command + commandTerminator;
    ostream.write(characterSet != null ? line.getBytes(characterSet) : line.getBytes());
    ostream.flush();
  }


  /**
   * Send a command to the server and returns the result with a user defined presentPrompt.
   *
   * @param command       a command to send
   * @param presentPrompt -- The prompt indicating that the command is complete.
   * @param timeout       The amount of time to wait for the expected response.
   * @return Returns the response from sending the command.
   */
  public synchronized String sendWait(String command, String presentPrompt, long timeout) throws SshException {
    return sendWait(command, presentPrompt, false, timeout);
  }


  /**
   * Send a command to the server and returns the result with a user defined presentPrompt, a possibly regular expression presentPrompt and a timeout.
   *
   * @param command       a command to send
   * @param presentPrompt -- The prompt indicating that the command is complete.
   * @param promptIsRegex -- Indicates whether the present prompt is a simple string or a regular expression.
   * @param timeout       The amount of time to wait for the expected response.
   * @return Returns the response from sending the command.
   */
  public synchronized String sendWait(String command, String presentPrompt, boolean promptIsRegex, long timeout) throws SshException {
    SshTask task = new SshTask(null, command, presentPrompt);
    task.setTerminator(commandTerminator);
    task.setEndPromptRegex(promptIsRegex);
    task.setRegexMatchLength(regexMatchLength);

    task.setCharacterSet(characterSet);

    if (timeout > 0) {
      task.setEndPromptTimeout(timeout);
    }

    script.addTask(task);

    while (!task.isComplete() && !interrupted) {
      try {
        Thread.sleep(pollingInterval);
      } catch (InterruptedException ie) {
        interrupted = true;
      }
    }

    if (interrupted) {
      task.cancel();
      interrupted = false;
    }

    if (task.isTimedOut()) {
      throw new SshTaskTimeoutException(task);
    }

    // retrieve the result and return
    String result = task.getResponse();
    script.clear();

    return result;
  }


  public void interrupt() {
    interrupted = true;
    ssh.debug(strings[1]);
  }


  /**
   * Send a command to the server and returns the result up to the specified prompt.
   *
   * @param command       a command to send
   * @param presentPrompt -- the prompt to wait for.
   * @param promptIsRegex -- Indicates that the prompt is a regular expression.
   * @return Returns the response from sending the command.
   */
  public synchronized String sendWait(String command, String presentPrompt, boolean promptIsRegex) throws SshException {
    return sendWait(command, presentPrompt, promptIsRegex, -1);
  }

  /**
   * Send a command to the server and returns the result up to the specified prompt.
   *
   * @param command       a command to send
   * @param presentPrompt -- the prompt to wait for.
   * @return Returns the response from sending the command.
   */
  public synchronized String sendWait(String command, String presentPrompt) throws SshException {
    return sendWait(command, presentPrompt, false, -1);
  }


  /**
   * Send a command to the server.
   * This method assumes the command has a new line at the end and won't
   * add one.
   *
   * @param data String, No data will be added by this method
   */
  public synchronized void sendRaw(String data) throws IOException {

    OutputStream ostream = ssh.getOutputStream();
    ostream.write((data).getBytes());
    ostream.flush();

  }


  /**
   * Closes the connection.
   */
  public synchronized void disconnect() {
    ssh.disconnect();
  }


  /**
   * Get ShellPrompt
   */
  public synchronized String getShellPrompt() {
    return shellPrompt;
  }

  /**
   * Set ShellPrompt
   */
  public synchronized void setShellPrompt(String prompt) {
    setShellPrompt(prompt, false);
  }

  public synchronized void setShellPrompt(String prompt, boolean usePromptAsRegularExpression) {
    shellPrompt = prompt;
    shellPromptRegex = usePromptAsRegularExpression;
  }

  /**
   * Get Debug
   */
  public synchronized boolean getDebug() {
    return ssh.getDebug();
  }

  /**
   * Set Debug Mode
   *
   * @param debug debug flag
   */
  public synchronized void setDebug(boolean debug) {
    ssh.setDebug(debug);
  }


  /**
   * set debug stream
   */
  public synchronized void setDebugStream(PrintStream ps) {
    ssh.setDebugStream(ps);
  }

  /**
   * get debug stream
   */
  public synchronized PrintStream getDebugStream() {
    return ssh.getDebugStream();
  }

  /**
   * Get the command terminator for this SSH Session.
   *
   * @return The command terminator for this SSh Session.
   */
  public synchronized String getCommandTerminator() {
    return commandTerminator;
  }

  /**
   * Set the command terminator for this SSH Session.
   *
   * @param commandTerminator The command terminator
   */
  public synchronized void setCommandTerminator(String commandTerminator) {
    this.commandTerminator = commandTerminator;
  }

  /**
   * Sends the message to the debug stream via the underlying Ssh instance.
   *
   * @param message The message to send.
   */
  public synchronized void debug(String message) {
    ssh.debug(message);
  }

  /**
   * Pauses execution for the specified number of milliseconds.
   */
  public synchronized void pause(long milliseconds) {
    try {
      Thread.sleep(milliseconds);
    } catch (Exception e) {
    }
  }

  /**
   * Add a listener for events of this class.
   */
  public void addSshListener(SshListener listener) {
    synchronized (ssh) {
      ssh.addSshListener(listener);
    }
  }

  /**
   * Remove a listener for events of this class.
   */
  public void removeSshListener(SshListener listener) {
    synchronized (ssh) {
      ssh.removeSshListener(listener);
    }
  }


  /**
   * Sets the polling interval in milliseconds for tasks.
   *
   * @param pollingInterval milli-second
   */
  public synchronized void setPollingInterval(int pollingInterval) {
    this.pollingInterval = pollingInterval;
  }

  /**
   * Returns the polling interval for tasks in milliseconds.
   *
   * @return milli-second
   */
  public synchronized int getPollingInterval() {
    return this.pollingInterval;
  }

  /**
   * Sets the regex match length.
   *
   * @param regexMatchLength The length of string that should be used when testing a regex to see if it matches.
   */
  public synchronized void setRegexMatchLength(int regexMatchLength) {
    this.regexMatchLength = regexMatchLength;
  }

  /**
   * Gets  the regex match length.
   * If not set will return the default value.
   *
   * @return The length of string used when testing a regex to see if it matches.
   */
  public synchronized int getRegexMatchLength() {
    return this.regexMatchLength;
  }

  /**
   * Sets the character set to use for text stream translation to bytes.
   *
   * @param characterSet The character set to use.
   */
  public synchronized void setCharacterSet(String characterSet) {
    this.characterSet = characterSet;
  }


  /**
   * Gets the character set currently being used for text stream translation to bytes.
   *
   * @return The character set being used.
   */
  public synchronized String getCharacterSet() {
    return characterSet;
  }
}
