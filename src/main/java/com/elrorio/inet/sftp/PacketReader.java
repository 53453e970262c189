/*
 * Reads length-prefixed SFTP packets from one stream and builds each by calling, through
 * reflection, the static factory registered for its type byte. The type-to-factory map is the
 * shared state: registration, removal and lookup lock on the reader, so types can change from
 * other threads while packets are read.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.ssh.types.SshUint32;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads packets and makes each through the static factory of the class registered for its type.
 */
public class PacketReader {

    private final InputStream in;
    private final Map<Integer, Method> factories = new HashMap<Integer, Method>();

    public PacketReader(InputStream in) {
        this.in = in;
    }

    /** Registers the class whose public static (InputStream, String) method returning a packet reads the type. */
    public synchronized void registerPacket(int type, Class packetClass) {
        for (Method m : packetClass.getMethods()) {
            Class<?>[] params = m.getParameterTypes();
            // The method must be declared by the class itself, so a factory inherited from a
            // superclass does not count; the first one found wins and replaces any factory the
            // type had.
            if (Modifier.isStatic(m.getModifiers()) && m.getDeclaringClass() == packetClass
                    && params.length == 2 && params[0] == InputStream.class && params[1] == String.class
                    && SftpPacket.class.isAssignableFrom(m.getReturnType())) {
                factories.put(type, m);
                return;
            }
        }
        throw new IllegalArgumentException(packetClass + " has no packet factory");
    }

    public synchronized void unregisterPacket(int type) {
        factories.remove(type);
    }

    public synchronized boolean knowsPacket(int type) {
        return factories.containsKey(type);
    }

    public SftpPacket readPacket(String charset) throws IOException {
        // A fresh unbuffered wrapper per call reads only this packet's bytes, so none are held
        // back from the next call.
        DataInputStream data = new DataInputStream(in);
        long length = SshUint32.readLongFrom(data);
        // Lengths from 1 to 16777216 (1 << 24) pass; zero would leave no type byte.
        if (length < 1 || length > 1 << 24) {
            throw new SftpException("bad packet length " + length);
        }
        byte[] body = new byte[(int) length];
        data.readFully(body);
        int type = body[0] & 0xFF;
        Method factory;
        synchronized (this) {
            factory = factories.get(type);
        }
        if (factory == null) {
            throw new SftpException("unknown packet type " + type);
        }
        try {
            // The factory sees the body from after the type byte; a failure it throws is unwrapped
            // from InvocationTargetException and comes out as an SftpException.
            return (SftpPacket) factory.invoke(null, new ByteArrayInputStream(body, 1, body.length - 1), charset);
        } catch (InvocationTargetException e) {
            throw SftpException.wrap(e.getTargetException());
        } catch (IllegalAccessException e) {
            throw SftpException.wrap(e);
        }
    }

    public void close() {
        try {
            in.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
