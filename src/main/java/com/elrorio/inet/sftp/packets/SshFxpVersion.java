package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * SSH_FXP_VERSION: the server's version and its extensions, name to data; no request id.
 * Extension names are ASCII, whatever charset the session uses.
 */
public class SshFxpVersion extends SftpPacket {

    public static final int TYPE = 2;
    private static final String NAME_CHARSET = "US-ASCII";

    private final int version;
    private final Map<String, byte[]> extensions;

    /** Reads to the end of the packet: the extensions fill the rest. */
    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        int version = SshUint32.readIntFrom(in);
        Map<String, byte[]> extensions = new LinkedHashMap<String, byte[]>();
        while (in.available() > 0) {
            extensions.put(SshString.readValue(in, NAME_CHARSET), SshString.readValue(in));
        }
        return new SshFxpVersion(version, extensions);
    }

    public SshFxpVersion(int version, Map<String, byte[]> extensions) {
        super(TYPE);
        this.version = version;
        this.extensions = extensions;
    }

    public int getVersion() {
        return version;
    }

    public Map getExtensions() {
        return extensions;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        super.writeTo(out, charset);
        SshUint32.writeIntTo(version, out);
        for (Map.Entry<String, byte[]> e : extensions.entrySet()) {
            SshString.writeValue(e.getKey(), NAME_CHARSET, out);
            SshString.writeValue(e.getValue(), out);
        }
    }
}
