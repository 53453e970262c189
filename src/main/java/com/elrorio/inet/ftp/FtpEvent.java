package com.elrorio.inet.ftp;

import java.util.EventObject;

/**
 * An event of an FTP session, handed to the listener's method for its kind.
 */
public abstract class FtpEvent extends EventObject {

    public static int controlFlag;

    public FtpEvent(Object source) {
        super(source);
    }

    public abstract void accept(FtpListener listener);
}
