/*
 * Holds one name entry as two raw byte strings plus an attribute block, and moves it to and from a
 * stream in a fixed order: file name, long name, then attributes. readFrom and writeTo must keep
 * that same order. The charset is passed on only to the attribute codec and to getFileName(String)
 * for decoding.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.ByteFormat;
import com.elrorio.util.Flags;
import com.elrorio.util.StringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** A single name entry: file name, long name and file attributes. */
public class SftpName {

    protected final byte[] fileName;
    protected final byte[] longName;
    protected final SftpFileAttributes attrs;

    /**
     * Builds an entry from the stream; the names stay as raw bytes, so charset is not applied to
     * them here.
     */
    public static SftpName readFrom(InputStream in, String charset) throws IOException {
        Flags.checkNotNull(in);
        byte[] fileName = SshString.readValue(in);
        byte[] longName = SshString.readValue(in);
        SftpFileAttributes attrs = SftpFileAttributes.readFrom(in, charset);

        return new SftpName(fileName, longName, attrs);
    }

    /**
     * Constructor
     *
     * @param fileName The raw file name
     * @param longName An expanded format for the file name
     * @param attrs The file attributes associated with this item
     */
    public SftpName(byte[] fileName, byte[] longName, SftpFileAttributes attrs) {
        Flags.checkNotNull(fileName);
        // The arrays are stored as given, not copied, so the getters return the same arrays the
        // caller passed in.
        this.fileName = fileName;
        Flags.checkNotNull(longName);
        this.longName = longName;
        Flags.checkNotNull(attrs);
        this.attrs = attrs;
    }

    public byte[] getFileName() {
        return fileName;
    }

    /**
     * Decodes the stored bytes on each call, so different charsets can give different strings for
     * the same entry.
     */
    public String getFileName(String charset) {
        return StringCodec.decode(fileName, charset);
    }

    public byte[] getLongName() {
        return longName;
    }

    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    public void writeTo(OutputStream o, String charset) throws IOException {
        Flags.checkNotNull(o);
        SshString.writeValue(fileName, o);
        SshString.writeValue(longName, o);
        attrs.writeTo(o, charset);
    }

    @Override
    public String toString() {
        return strings[2] + ByteFormat.format(fileName) + strings[1] + ByteFormat.format(longName) + strings[0]
                + attrs + '}';
    }

    private static final String[] strings = {"", "", ""};

}
