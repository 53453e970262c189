/*
 * Starts a server program as a child process and exposes its stdout as the input stream and its
 * stdin as the output stream. The child's stderr goes to this JVM's stderr, so server errors show
 * up in the test output. close destroys the process at most once, and the flag records that it was
 * called.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.util.connection.Connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** A connection to a child process's stdin and stdout. */
class ProcessConnection implements Connection {

    private final Process process;
    /**
     * Read and written only under the instance lock, and set only by close.
     */
    private boolean closed;

    ProcessConnection(String... command) throws IOException {
        // start throws IOException if the command cannot be run, so a missing server binary fails
        // at construction.
        process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
    }

    public InputStream getInputStream() {
        return process.getInputStream();
    }

    public OutputStream getOutputStream() {
        return process.getOutputStream();
    }

    /**
     * Synchronized together with isClosed, so concurrent calls destroy the process only once and
     * every caller sees the flag.
     */
    public synchronized void close() {
        if (!closed) {
            closed = true;
            process.destroy();
        }
    }

    public synchronized boolean isClosed() {
        return closed;
    }
}
