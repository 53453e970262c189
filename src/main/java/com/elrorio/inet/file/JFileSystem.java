package com.elrorio.inet.file;

/**
 * A remote file system that hands out files by path.
 */
public interface JFileSystem {

    JFile getFile(String path);

    JFile getFile(JFile parent, String name);

    void close();

    boolean isClosed();
}
