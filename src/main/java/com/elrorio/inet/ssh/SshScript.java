/*
 * Feeds shell output into the telnet script engine it extends. The constructor registers a
 * listener whose dataReceived hands each chunk to transact and logs script errors through the Ssh
 * debug output. Commands go back to the shell through output(), and charset() comes from the
 * current task. addTask and clear keep currentTask in step with the base class's own current task.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.telnet.TelnetException;
import com.elrorio.inet.telnet.TelnetScript;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Runs SSH tasks one after another on the output of a shell.
 */
public class SshScript extends TelnetScript {

    private final Ssh ssh;
    SshTask currentTask;

    public SshScript(Ssh ssh) {
        // No telnet connection goes to the base; output and charset come from the overrides below.
        super(null);
        this.ssh = ssh;
        ssh.addSshListener(new SshListener() {
            public void dataReceived(byte[] data) {
                try {
                    transact(data);
                } catch (TelnetException e) {
                    SshScript.this.ssh.debug(e.toString());
                }
            }
        });
    }

    @Override
    protected OutputStream output() throws IOException {
        return ssh.getOutputStream();
    }

    @Override
    protected String charset() {
        SshTask task = (SshTask) getCurrentTask();
        // Returns null while no task is current.
        return task != null ? task.getCharacterSet() : null;
    }

    public synchronized void addTask(SshTask task) throws SshException {
        try {
            super.addTask(task);
        } catch (TelnetException e) {
            throw new SshException(e.getMessage(), e);
        }
        // Refreshed after every add, because adding a task may or may not change which task the
        // base treats as current.
        currentTask = (SshTask) getCurrentTask();
    }

    @Override
    public synchronized void clear() {
        super.clear();
        // Cleared together with the base, so no finished task is left behind.
        currentTask = null;
    }
}
