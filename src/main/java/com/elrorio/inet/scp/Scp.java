package com.elrorio.inet.scp;

import com.elrorio.inet.scp.events.ScpEvent;
import com.elrorio.inet.scp.events.ScpEventListener;
import com.elrorio.inet.scp.events.ScpTransferProgressEvent;
import com.elrorio.inet.scp.protocol.ClientConnector;
import com.elrorio.inet.scp.protocol.OperationListener;
import com.elrorio.inet.scp.protocol.ReadDirectoryOperation;
import com.elrorio.inet.scp.protocol.ReadFileOperation;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads files and directory trees with scp over the connections the caller's connector opens,
 * and reports the progress to its listeners.
 */
public class Scp {

    private final ClientConnector connector;
    private final List<ScpEventListener> listeners = new CopyOnWriteArrayList<ScpEventListener>();
    private int bufferSize = 32768;

    public Scp(ClientConnector connector) {
        this.connector = connector;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public void addScpEventListener(ScpEventListener listener) {
        listeners.add(listener);
    }

    public void removeScpEventListener(ScpEventListener listener) {
        listeners.remove(listener);
    }

    /** Downloads one file; returns its modification time in milliseconds when preserved, else null. */
    public Long download(String remotePath, OutputStream out, boolean preserve) throws IOException {
        ReadFileOperation operation = new ReadFileOperation(remotePath, out, preserve, progress(remotePath), bufferSize);
        operation.execute(connector);
        return operation.getSourceModificationDate();
    }

    /** Downloads a directory tree into the local directory. */
    public void downloadDirectory(String remotePath, File directory, boolean preserve) throws IOException {
        new ReadDirectoryOperation(remotePath, directory, preserve, progress(remotePath), bufferSize).execute(connector);
    }

    private OperationListener progress(final String remotePath) {
        return new OperationListener() {
            public void onDirectoryCreated(File directory) {
            }

            public void onTransferProgress(File file, long transferred, long length) {
                fire(new ScpTransferProgressEvent(Scp.this, file != null ? file.getName() : remotePath, transferred,
                        length, ScpTransferProgressEvent.DOWNLOAD));
            }
        };
    }

    private void fire(ScpEvent event) {
        for (ScpEventListener listener : listeners) {
            event.accept(listener);
        }
    }
}
