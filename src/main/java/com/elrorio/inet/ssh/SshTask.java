package com.elrorio.inet.ssh;

import com.elrorio.inet.telnet.TelnetTask;

/**
 * A step of an SSH shell script: the prompt engine of telnet tasks, with a charset and a status.
 */
public class SshTask extends TelnetTask {

    /** The start prompt has been seen and the command sent: the end prompt is awaited. */
    public static final int WAITING_FOR_END_PROMPT = 2;

    public SshTask(String name, String startPrompt, String command, String endPrompt) {
        super(name, startPrompt, command, endPrompt);
    }

    public SshTask(String startPrompt, String command, String endPrompt) {
        super(startPrompt, command, endPrompt);
    }

    public synchronized void setCharacterSet(String characterSet) {
        this.characterSet = characterSet;
    }

    public synchronized String getCharacterSet() {
        return characterSet;
    }

    public void setStatus(int status) {
        if (status == WAITING_FOR_END_PROMPT) {
            waitForEndPrompt();
        }
    }
}
