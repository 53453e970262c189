/*
 * Base for SSH transport messages, holding the message type set by a subclass constructor and a
 * settable id. The static readFrom overloads build a message of a requested class by reflectively
 * calling that class's public static factory method, whose name is decoded once at class load,
 * with either an InputStream or an SshReader. Any failure in lookup, invocation or the factory
 * itself surfaces as TransportException. The writeTo overloads emit only the type.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.util.Flags;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class Message {

	/**
	 * Decoded once at class initialization; both readFrom overloads look up a method of this name.
	 */
	private static final String factoryMethodName = decode("");

	/**
	 * Parameter signatures getMethod matches exactly: the factory must take a single InputStream
	 * here, or a single SshReader below.
	 */
	private static final Class[] readParamTypes = new Class[] { InputStream.class };

	private static final Class[] readerParamTypes = new Class[] { SshReader.class };

    protected final int type;

	/**
	 * Starts at 0 until setId assigns it.
	 */
	protected long id = 0;

	public static int counter;

	/**
	 * getMethod finds only public methods, inherited ones included. invoke gets a null receiver,
	 * so a non-static factory throws NullPointerException, and a result that is not a Message
	 * fails the cast; both are wrapped by the general catch.
	 */
	public static Message readFrom(InputStream is, Class msgType) throws TransportException {
        try {
            Method factoryMethod = msgType.getMethod(factoryMethodName, readParamTypes);
            return (Message) factoryMethod.invoke(null, is);
        } catch (InvocationTargetException e) {
            // Passes on what the factory itself threw. A Throwable that is not an Exception, such
            // as an Error, cannot be a cause here, so the InvocationTargetException is wrapped
            // instead.
            Throwable te = e.getTargetException();
            throw new TransportException(te instanceof Exception ? (Exception) te : e);
        } catch (Exception e) {
            throw new TransportException(e);
        }
    }

    /**
     * Same lookup and error handling as the InputStream overload, for a factory taking an
     * SshReader.
     */
    public static Message readFrom(SshReader reader, Class msgType) throws TransportException {
        try {
            Method factoryMethod = msgType.getMethod(factoryMethodName, readerParamTypes);
            return (Message) factoryMethod.invoke(null, reader);
        } catch (InvocationTargetException e) {
            Throwable te = e.getTargetException();
            throw new TransportException(te instanceof Exception ? (Exception) te : e);
        } catch (Exception e) {
            throw new TransportException(e);
        }
    }

    protected Message(int msgType) {
		type = msgType;
	}

	public int getType() {
		return type;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Writes only the type through SshByte.writeIntTo; the id is not part of the output.
	 */
	public void writeTo(OutputStream os) throws IOException {
        Flags.checkNotNull(os);
		SshByte.writeIntTo(type, os);
	}

    public void writeTo(SshWriter writer) throws IOException {
        Flags.checkNotNull(writer);
        writer.writeByte(type);
    }

    // XOR-decodes an encoded method name
    private static String decode(String encoded) {
        // Same positional XOR scheme as in AlgorithmSuite with its own key cycle: for example,
        // index 6 gives 6 % 5 = 1, so key 119.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 94;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 90;
                    break;
                default:
                    key = 21;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
