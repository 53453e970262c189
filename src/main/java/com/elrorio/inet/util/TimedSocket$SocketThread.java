package com.elrorio.inet.util;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * Connects a socket on its own thread, directly or through a proxy, and
 * stops the associated sleep thread when it is done.
 */
class TimedSocket$SocketThread extends Thread {
	private volatile Socket socket = null;
	private InetAddress address = null;
	private int port = 0;
	private IOException exception = null;
	private long timeout = 0;
	private InetAddress localAddress = null;
	private int localPort = 0;
	private boolean running = false;
	private int sendBufferSize = -1;
	private int receiveBufferSize = -1;
	private boolean useProxy = false;
	private String proxyHost;
	private int proxyPort = 1080;
	private String proxyUser;
	private String proxyPassword;
	private String proxyType = strings[0];
	private String hostName = null;
	private TimedSocket$SleepThread sleepThread = null;
	
	public TimedSocket$SocketThread(InetAddress inetAddress, int apport, long atimeout) {
		this.address = inetAddress;
		this.port = apport;
		this.timeout = atimeout;
	}
	
	public TimedSocket$SocketThread(String hostName, int apport, long atimeout) {
		this.hostName = hostName;
		this.port = apport;
		this.timeout = atimeout;
	}
	
	public TimedSocket$SocketThread(InetAddress inetAddress, int apport, long atimeout, int sendBufferSize, int receiveBufferSize) {
		this.address = inetAddress;
		this.port = apport;
		this.timeout = atimeout;
		this.sendBufferSize = sendBufferSize;
		this.receiveBufferSize = receiveBufferSize;
	}

	public TimedSocket$SocketThread(InetAddress inetAddress, int apport, 
						InetAddress localAddress, int localPort, long atimeout) {
		this.address = inetAddress;
		this.port = apport;
		this.localAddress = localAddress;
		this.localPort = localPort;
		this.timeout = atimeout;
	}

	public TimedSocket$SocketThread(InetAddress inetAddress, int apport, 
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
	
	public TimedSocket$SocketThread(InetAddress inetAddress, int apport, long atimeout,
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

	public TimedSocket$SocketThread(String hostName, int apport, long atimeout,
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
			} catch (ConnectException conex) {
				// retry until stopped
			} catch (IOException ex) {
				this.exception = ex;
				this.running = false;
				break;
			}
			catch (Exception ex) {
				ex.printStackTrace();
				this.exception = new IOException(ex.getMessage());
				this.running = false;
				break;
			}
		}
		
		this.socket = theSocket;
		this.sleepThread.setStop(true);
	}
	
    public Socket getSocketUsingProxy() throws Exception {
    	Socket theSocket = null;

		if (proxyType == null) {
			proxyType = strings[0];
		}

		Proxy proxy = null;
		if (proxyType.equals(strings[1])) {
			proxy = new ProxyHTTP(proxyHost, proxyPort);
				((ProxyHTTP) proxy).setUserPasswd(proxyUser,
						proxyPassword);
		} else if (proxyType.equals(strings[0])) {
			proxy = new ProxySOCKS5(this.proxyHost,
					this.proxyPort);
			((ProxySOCKS5) proxy).setUserPasswd(proxyUser,
					this.proxyPassword);
		} else {
			throw new Exception(strings[2]);
		}
		
		String hostStr = address != null ? address.getHostAddress() : hostName;
		try {
			proxy.connect(null, hostStr, port, timeout);
			theSocket = proxy.getSocket();
		}
		catch (Exception ex) {
			theSocket = null;
		}
		return theSocket;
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
	
	private void setSleepThread(TimedSocket$SleepThread t) {
		this.sleepThread = t;
	}

	static void bindSleepThread(TimedSocket$SocketThread thread, TimedSocket$SleepThread sleepThread) {
		thread.setSleepThread(sleepThread);
	}
	/**
	 * Encoded string table, decoded once at class load
	 */
	private final static String[] strings;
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
