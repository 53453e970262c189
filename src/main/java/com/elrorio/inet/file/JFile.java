package com.elrorio.inet.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file or directory of a {@link JFileSystem}, in the manner of java.io.File.
 */
public interface JFile {

    String getName();

    String getPath();

    boolean exists() throws IOException;

    boolean isDirectory() throws IOException;

    long length() throws IOException;

    /** The modification time in milliseconds. */
    long lastModified() throws IOException;

    JFile[] listFiles() throws IOException;

    void mkdir() throws IOException;

    void delete() throws IOException;

    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream(boolean append) throws IOException;
}
