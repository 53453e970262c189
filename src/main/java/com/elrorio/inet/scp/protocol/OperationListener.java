package com.elrorio.inet.scp.protocol;

import java.io.File;

/**
 * Follows an scp operation.
 */
public interface OperationListener {

    void onDirectoryCreated(File directory);

    /** Bytes of a file transferred so far; the file is null when the data goes to a stream. */
    void onTransferProgress(File file, long transferred, long length);
}
