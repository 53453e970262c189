package com.elrorio.inet.util.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A raw full-duplex byte pipe to a peer, handed in by the caller.
 */
public interface Connection {

    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;

    /** Closes the pipe; calling it again does nothing. */
    void close();

    boolean isClosed();
}
