package com.elrorio.inet.ftp;

/**
 * Receives the events of an FTP session.
 */
public interface FtpListener {

    void renameFile(FtpRenameFileEvent event);
}
