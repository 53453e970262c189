/*
 * Reads and writes one entry of a version 4 name list: the file name as raw SSH string bytes,
 * followed by a version 4 attribute block. No second name string appears on the wire, so the
 * constructor hands the same byte array to the base for both of its name arguments. writeTo emits
 * the same two parts in the same order readFrom reads them.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.packets.SftpName;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Flags;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class SftpName4 extends SftpName {

    public static SftpName readFrom(InputStream is, String charset) throws IOException {
        Flags.checkNotNull(is);
        byte[] name = SshString.readValue(is);
        // The name must be read first because it precedes the attributes; the cast is needed
        // because SftpFileAttributes4.readFrom is declared to return SftpFileAttributes.
        SftpFileAttributes4 attrs = (SftpFileAttributes4) SftpFileAttributes4.readFrom(is, charset);
        return new SftpName4(name, attrs);
    }

    public SftpName4(byte[] name, SftpFileAttributes4 attrs) {
        super(name, name, attrs);
    }

    @Override
    public void writeTo(OutputStream os, String charset) throws IOException {
        Flags.checkNotNull(os);
        // The name bytes are written without charset conversion, then the attributes, mirroring
        // readFrom.
        SshString.writeValue(fileName, os);
        attrs.writeTo(os, charset);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(messages[1]).append(Arrays.toString(fileName));
        sb.append(messages[0]).append(attrs);
        return sb.toString();
    }

    private static final String[] messages;
    static {
        messages = new String[] { "".intern(),
                "".intern(), };
    }
}
