package com.elrorio.inet.util;

import com.elrorio.util.db;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Opens sockets with a connect timeout, either through reflection on the
 * socket API or on a separate connecting thread.
 */
public class TimedSocket {
	
	/** Flag checked by several code paths; they take their normal course while it is zero */
	public static int mode = 0;
	
	/** 
	 * Encoded string table, decoded once at class load
	 */
	private static final String[] strings;
	static {
		String[] strs = new String[14];
		strs[0] = ""; //$NON-NLS-1$
		strs[1] = ""; //$NON-NLS-1$
		strs[2] = ""; //$NON-NLS-1$
		strs[3] = ""; //$NON-NLS-1$
		strs[4] = ""; //$NON-NLS-1$
		strs[5] = ""; //$NON-NLS-1$
		strs[6] = ""; //$NON-NLS-1$
		strs[7] = ""; //$NON-NLS-1$
		strs[8] = ""; //$NON-NLS-1$
		strs[9] = ""; //$NON-NLS-1$
		strs[10] = ""; //$NON-NLS-1$
		strs[11] = ""; //$NON-NLS-1$
		strs[12] = ""; //$NON-NLS-1$
		strs[13] = ""; //$NON-NLS-1$
		for(int j = 0;j < 14;j++) {
			char[] cs;
			int i3 = (cs = strs[j].toCharArray()).length;
			for(int i2 = 0;i3 > i2;i2++) {
				cs[i2] = (char) ((cs[i2] ^ (i2 % 5 != 0 ? i2 % 5 != 1 ? i2 % 5 != 2 ? i2 % 5 != 3 ? '^' : 27 : 114 : 100 : 71)));
			}
			strs[j] = (new String(cs)).intern();
		}
		strings = strs;
	}

	/**
	 * Private constructor to prevent instantation
	 */
	private TimedSocket() {
		
	}
	/**
	 * Opens a socket to a given interface and port with a given timeout
	 * 
	 * @param address the address of the remote endpoint
	 * @param port the port of the remote endpoint
	 * @param localAddress the address to bind (null is valid)
	 * @param localPort the port to bind
	 * @param timeout the timeout
	 * @return a socket
	 * @throws IOException if the connection fails
	 */
	public static Socket getSocket(InetAddress address, int port, 
								   InetAddress localAddress, int localPort, 
								   long timeout) throws IOException {
		String proxyHost = System.getProperty(strings[0]);
		Socket newSocket = null;

		if (isProxyProperty(proxyHost)) {
			TimedSocket$SocketThread t = new TimedSocket$SocketThread(address, port, localAddress, localPort, timeout);
			newSocket = connectWithThread(timeout, t);
		} else {
			newSocket = createSocket(address, port, timeout, 0, 0, localAddress, localPort);
		}
		
		return newSocket;
	}
	
	private static boolean isProxyProperty(String aVal) {
		return aVal.startsWith(strings[11]) || aVal.startsWith(strings[12]) || aVal.startsWith(strings[10]) || aVal.startsWith(strings[13]);
	}
	
	/**
	 * Opens a socket to a given interface and port with a given timeout
	 * 
	 * @param address the address of the remote endpoint
	 * @param port the port of the remote endpoint
	 * @param localAddress the address to bind (null is valid)
	 * @param localPort the port to bind
	 * @param timeout the timeout
	 * @param sendBufferSize the max size of the send buffer
	 * @param receiveBufferSize the max size of the receive buffer
	 * @return a socket
	 * @throws IOException if the connection fails
	 */
	public static Socket getSocket(InetAddress address, int port, 
								   InetAddress localAddress, int localPort, 
								   long timeout, 
								   int sendBufferSize, int receiveBufferSize) throws IOException 
    {
		String proxyHost = System.getProperty(strings[0]);
		Socket newSocket = null;

		if (isProxyProperty(proxyHost)) {
			TimedSocket$SocketThread t = new TimedSocket$SocketThread(address, port, localAddress, localPort, timeout, sendBufferSize, receiveBufferSize);
			newSocket = connectWithThread(timeout, t);
		} else {
			newSocket = createSocket(address, port, timeout, sendBufferSize, receiveBufferSize, localAddress, localPort);	
		}
		
		return newSocket;
    }
	
	/**
	 * Opens a socket to a given interface and port with a given timeout
	 * 
	 * @param address the address of the remote endpoint
	 * @param port the port of the remote endpoint
	 * @param timeout the timeout
	 * @return a socket
	 * @throws IOException if the connection fails 
	 */
    public static Socket getSocket(InetAddress address, int port, long timeout) throws IOException {
		String proxyHost = System.getProperty(strings[0]);
		Socket newSocket = null;

		if (isProxyProperty(proxyHost)) {
			TimedSocket$SocketThread t = new TimedSocket$SocketThread(address, port, timeout);
			newSocket = connectWithThread(timeout, t);
		} else {
			newSocket = createSocket(address, port, timeout, 0, 0, null, 0);
		}
		
		return newSocket;
    }
    private static Socket connectWithThread(long timeout, TimedSocket$SocketThread t)
	    throws IOException {
		TimedSocket$SleepThread sleepThread = new TimedSocket$SleepThread(false, timeout);
		TimedSocket$SocketThread.bindSleepThread(t, sleepThread);
		t.start();
		sleepThread.start();
		// wait until the sleep thread is stopped by timeout or by the socket thread
		while (!sleepThread.getStop());

		if (t.isConnected()) {
			return t.getSocket();
		}

		if (t.isError()) {
			IOException e = t.getException();
			t.setRunning(false);
			throw e;
		}

		t.setRunning(false);
		throw new InterruptedIOException(strings[1] + timeout + strings[2]);
	}
    /**
	 * Opens a socket to a given interface and port with a given timeout
	 * 
	 * @param address the address of the remote endpoint
	 * @param port the port of the remote endpoint
	 * @param timeout the timeout
	 * @param sendBufferSize the max size of the send buffer
	 * @param receiveBufferSize the max size of the receive buffer
	 * @return a socket
	 * @throws IOException if the connection fails
	 */
    public static Socket getSocket(InetAddress address, int port, long timeout, int sendBufferSize, int receiveBufferSize) throws IOException {
		String proxyHost = System.getProperty(strings[0]);
		Socket newSocket = null;

		if (isProxyProperty(proxyHost)) {
			TimedSocket$SocketThread t = new TimedSocket$SocketThread(address, port, timeout, sendBufferSize, receiveBufferSize);
			newSocket = connectWithThread(timeout, t);
		} else {
			newSocket = createSocket(address, port, timeout, sendBufferSize, receiveBufferSize, null, 0);	
		}
		
		return newSocket;
	}

    
    public static Socket getSocket(String address, int port, long timeout, String proxyHost, int proxyPort, String proxyUser, String proxyPassword, String proxyType) throws IOException {
		String systemProxyHost = System.getProperty(strings[0]);
		String actualHost = systemProxyHost;
		TimedSocket$SocketThread t = null;
		
		if (mode == 0) {
			if (isProxyProperty(systemProxyHost)) {
				InetAddress addr = null;
				try {
					addr = InetAddress.getByName(address);
					t = new TimedSocket$SocketThread(addr, port, timeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
				}
				catch (Exception e) {
					t = new TimedSocket$SocketThread(address, port, timeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
				}
				
				Socket newSocket = connectWithThread(timeout, t);
				return newSocket;
			}
			actualHost = address;
		}
		
		InetAddress addr = InetAddress.getByName(actualHost);
		t = new TimedSocket$SocketThread(addr, port, timeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
		try {
			Socket socket = t.getSocketUsingProxy();
			if (socket == null) {
				throw new Exception(strings[9]);
			}
			else {
				return socket;
			}
		}
		catch (Exception e) {
			throw new IOException(e.getMessage());
		}
    }
    
    public static Socket getSocket(String address, int port, long timeout) throws IOException {
    	return getSocket(InetAddress.getByName(address), port, timeout);
    }
    
    public static Socket getSocket(String address, int port, long timeout, int sendBufferSize, int receiveBufferSize) throws IOException {
		return getSocket(InetAddress.getByName(address), port, timeout, sendBufferSize, receiveBufferSize);
	}
    
	private static Socket createSocket(InetAddress address, int port, long timeout, int sendBufferSize, int receiveBufferSize, InetAddress localAddress, int localPort) throws IOException
	{
		try {
			Socket newSocket = null;
			Class<?> socketClass = Class.forName(strings[5]);
			Object socketObject = socketClass.newInstance();
			newSocket = (Socket) socketObject;
			
			Class<?> inetSocketAddressClass = Class.forName(strings[6]);
			Class<?>[] socketConnectParams = new Class<?>[2];
			socketConnectParams[0] = inetSocketAddressClass;
			socketConnectParams[1] = int.class;
			Class<?> socketAddressClass = Class.forName(strings[7]);
			Constructor<?> inetSocketAddressCons = socketAddressClass.getConstructor(new Class[] { Class.forName(strings[8]), Integer.TYPE });
						
			Object inetSocketAddressObject = localAddress;
			
			if (mode == 0) {
				if (localAddress != null) {
					Object[] inetSocketAddressArgs = new Object[2];
					inetSocketAddressArgs[0] = localAddress;
					inetSocketAddressArgs[1] = new Integer(localPort);
					inetSocketAddressObject = inetSocketAddressCons.newInstance(inetSocketAddressArgs);
	
					Method socketBind = socketClass.getMethod(strings[3] ,new Class[] { inetSocketAddressClass });
					Object[] socketBindArgs = new Object[1];
					socketBindArgs[0] = inetSocketAddressObject;
					socketBind.invoke(socketObject, socketBindArgs);
				}

				Object[] socketAddressArgs = new Object[2];
				socketAddressArgs[0] = address;
				socketAddressArgs[1] = new Integer(port);
				
				inetSocketAddressObject = inetSocketAddressCons.newInstance(socketAddressArgs);
			}		
				
			Method socketConnect = socketClass.getMethod(strings[4], socketConnectParams);
			Object[] socketConnectArgs = new Object[2];
			socketConnectArgs[0] = inetSocketAddressObject;
			socketConnectArgs[1] = new Integer((int)timeout);
			socketConnect.invoke(socketObject, socketConnectArgs);
				
			if (mode == 0 && sendBufferSize > 0) {
				newSocket.setSendBufferSize(sendBufferSize);
			}
				
			if (receiveBufferSize > 0) {
				newSocket.setReceiveBufferSize(receiveBufferSize);
			}
			
			return newSocket;
		}
		catch (InvocationTargetException ex) {
			throw db.toIOException(ex.getTargetException());
		}
		catch (Exception ex) {
			throw db.toIOException(ex);
		}
	}

}
