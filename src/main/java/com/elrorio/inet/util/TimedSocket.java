package com.elrorio.inet.util;

import com.elrorio.util.ResourceUtils;
import com.elrorio.util.Exceptions;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.SocketException;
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
			SocketThread t = new SocketThread(address, port, localAddress, localPort, timeout);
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
			SocketThread t = new SocketThread(address, port, localAddress, localPort, timeout, sendBufferSize, receiveBufferSize);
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
			SocketThread t = new SocketThread(address, port, timeout);
			newSocket = connectWithThread(timeout, t);
		} else {
			newSocket = createSocket(address, port, timeout, 0, 0, null, 0);
		}
		
		return newSocket;
    }
    private static Socket connectWithThread(long timeout, SocketThread t)
	    throws IOException {
		SleepThread sleepThread = new SleepThread(false, timeout);
		SocketThread.bindSleepThread(t, sleepThread);
		t.start();
		sleepThread.start();
		// wait until the sleep thread is stopped by timeout or by the socket thread
		synchronized (sleepThread) {
			while (!sleepThread.getStop()) {
				try {
					sleepThread.wait();
				} catch (InterruptedException e) {
					throw new InterruptedIOException();
				}
			}
		}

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
			SocketThread t = new SocketThread(address, port, timeout, sendBufferSize, receiveBufferSize);
			newSocket = connectWithThread(timeout, t);
		} else {
			newSocket = createSocket(address, port, timeout, sendBufferSize, receiveBufferSize, null, 0);	
		}
		
		return newSocket;
	}

    
    public static Socket getSocket(String address, int port, long timeout, String proxyHost, int proxyPort, String proxyUser, String proxyPassword, String proxyType) throws IOException {
		String systemProxyHost = System.getProperty(strings[0]);
		String actualHost = systemProxyHost;
		SocketThread t = null;
		
		if (mode == 0) {
			if (isProxyProperty(systemProxyHost)) {
				InetAddress addr = null;
				try {
					addr = InetAddress.getByName(address);
					t = new SocketThread(addr, port, timeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
				}
				catch (Exception e) {
					t = new SocketThread(address, port, timeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
				}
				
				return connectWithThread(timeout, t);
			}
			actualHost = address;
		}
		
		InetAddress addr = InetAddress.getByName(actualHost);
		t = new SocketThread(addr, port, timeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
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
		Socket newSocket = null;
		try {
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
			ResourceUtils.closeQuietly(newSocket);
			throw Exceptions.wrap(ex.getTargetException());
		}
		catch (Exception ex) {
			ResourceUtils.closeQuietly(newSocket);
			throw Exceptions.wrap(ex);
		}
	}

	/**
	 * Sets its stop flag when the timeout has passed, or earlier when asked to.
	 */
	static class SleepThread extends Thread {
		private volatile boolean stop;
		private final long timeout;

		SleepThread(boolean stop, long timeout) {
			this.stop = stop;
			this.timeout = timeout;
			setDaemon(true);
		}

		@Override
		public synchronized void run() {
			long end = System.currentTimeMillis() + timeout;
			long left;
			while (!stop && (left = end - System.currentTimeMillis()) > 0) {
				try {
					wait(left);
				} catch (InterruptedException e) {
					break;
				}
			}
			setStop(true);
		}

		public boolean getStop() {
			return stop;
		}

		public synchronized void setStop(boolean stop) {
			this.stop = stop;
			notifyAll();
		}
	}

	/**
	 * Connects a socket on its own thread, directly or through a proxy, and
	 * stops the associated sleep thread when it is done.
	 */
	static class SocketThread extends Thread {
		private volatile Socket socket = null;
		private InetAddress address = null;
		private int port = 0;
		private IOException exception = null;
		private long timeout = 0;
		private InetAddress localAddress = null;
		private int localPort = 0;
		private volatile boolean running = false;
		private int sendBufferSize = -1;
		private int receiveBufferSize = -1;
		private boolean useProxy = false;
		private String proxyHost;
		private int proxyPort = 1080;
		private String proxyUser;
		private String proxyPassword;
		private String proxyType = strings[0];
		private String hostName = null;
		private SleepThread sleepThread = null;
	
		public SocketThread(InetAddress inetAddress, int apport, long atimeout) {
			this.address = inetAddress;
			this.port = apport;
			this.timeout = atimeout;
		}
	
		public SocketThread(String hostName, int apport, long atimeout) {
			this.hostName = hostName;
			this.port = apport;
			this.timeout = atimeout;
		}
	
		public SocketThread(InetAddress inetAddress, int apport, long atimeout, int sendBufferSize, int receiveBufferSize) {
			this.address = inetAddress;
			this.port = apport;
			this.timeout = atimeout;
			this.sendBufferSize = sendBufferSize;
			this.receiveBufferSize = receiveBufferSize;
		}

		public SocketThread(InetAddress inetAddress, int apport, 
							InetAddress localAddress, int localPort, long atimeout) {
			this.address = inetAddress;
			this.port = apport;
			this.localAddress = localAddress;
			this.localPort = localPort;
			this.timeout = atimeout;
		}

		public SocketThread(InetAddress inetAddress, int apport, 
						    InetAddress localAddress, int localPort, long atimeout,
						    int sendBufferSize, int receiveBufferSize) {
			this.address = inetAddress;
			this.port = apport;
			this.localAddress = localAddress;
			this.localPort = localPort;
			this.timeout = atimeout;
			this.sendBufferSize = sendBufferSize;
			this.receiveBufferSize = receiveBufferSize;				
		}
	
		public SocketThread(InetAddress inetAddress, int apport, long atimeout,
							String proxyHost, int proxyPort, 
							String proxyUser, String proxyPassword, String proxyType) 
		{
			this(inetAddress, apport, atimeout);
			this.useProxy = true;
			this.proxyHost = proxyHost;
			this.proxyUser = proxyUser;
			this.proxyPort = proxyPort;
			this.proxyPassword = proxyPassword;
			this.proxyType = proxyType;
		}

		public SocketThread(String hostName, int apport, long atimeout,
				String proxyHost, int proxyPort, 
				String proxyUser, String proxyPassword, String proxyType) 
		{
			this(hostName, apport, atimeout);
			this.useProxy = true;
			this.proxyHost = proxyHost;
			this.proxyUser = proxyUser;
			this.proxyPort = proxyPort;
			this.proxyPassword = proxyPassword;
			this.proxyType = proxyType;
		}
	
		@Override
		public void run() {
			Socket theSocket = null;
			this.running = true;
	    
			while (this.running) {
				try {
					if (localAddress == null) {
						if (!useProxy) {
							theSocket = new Socket(address, port);
						}
						else {
							theSocket	= getSocketUsingProxy();
						}

						if (null == theSocket) {
							continue;
						}
								
						configureBuffers(theSocket);
						this.running = false;
						break;
					}
				
					theSocket = new Socket(address, port, localAddress, localPort);
					configureBuffers(theSocket);
					this.running = false;
					break;
				} catch (IOException ex) {
					this.exception = ex;
					this.running = false;
					break;
				}
				catch (Exception ex) {
					this.exception = Exceptions.wrap(ex);
					this.running = false;
					break;
				}
			}
		
			synchronized (sleepThread) {
				if (sleepThread.getStop() && theSocket != null) {
					// the caller has timed out: nobody takes this socket
					try {
						theSocket.close();
					} catch (IOException e) {
						// ignored
					}
					theSocket = null;
				}
				this.socket = theSocket;
				this.sleepThread.setStop(true);
			}
		}
	
	    public Socket getSocketUsingProxy() throws Exception {
			Proxy proxy = Proxy.create(proxyType, proxyHost, proxyPort, proxyUser, proxyPassword);
			String hostStr = address != null ? address.getHostAddress() : hostName;
			proxy.connect(null, hostStr, port, timeout);
			return proxy.getSocket();
	    }
		public boolean isConnected() {
			return this.socket != null;
		}
	
		public boolean isRunning() {
			return this.running;
		}
	
		public void setRunning(boolean aFlag) {
			this.running = aFlag;
		}
	
		public boolean isError() {
			return this.exception != null;
		}

		public Socket getSocket() {
			return this.socket;
		}
	
		public IOException getException() {
			return this.exception;
		}

		private void configureBuffers(Socket s) throws SocketException {
	        if ((TimedSocket.mode == 0) && (this.sendBufferSize > 0)) {
	            s.setSendBufferSize(this.sendBufferSize);
	        }
        
	        if (this.receiveBufferSize > 0) {
	            s.setReceiveBufferSize(this.receiveBufferSize);
	        }
		}
	
		private void setSleepThread(SleepThread t) {
			this.sleepThread = t;
		}

		static void bindSleepThread(SocketThread thread, SleepThread sleepThread) {
			thread.setSleepThread(sleepThread);
		}
		/**
		 * Encoded string table, decoded once at class load
		 */
		final static String[] strings;
		static {
			String[] strs = new String[3];
			strs[0] = ""; //$NON-NLS-1$
			strs[1] = ""; //$NON-NLS-1$
			strs[2] = ""; //$NON-NLS-1$
			for(int j = 0;j < 3;j++) {
				char[] cs;
				int i3 = (cs = strs[j].toCharArray()).length;
				for(int i2 = 0;i3 > i2;i2++) {
					cs[i2] = (char) ((cs[i2] ^ (i2 % 5 != 0 ? i2 % 5 != 1 ? i2 % 5 != 2 ? i2 % 5 != 3 ? 'w' : 'h' : '?' : '^' : '8')));
				}
				strs[j] = (new String(cs)).intern();
			}
			strings = strs;
		}
	}
}
