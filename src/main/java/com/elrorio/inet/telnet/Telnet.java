/*
 * Runs a telnet client connection across the caller's thread and two daemon threads. The reader
 * thread pulls bytes through IacInputStream, which strips commands and reports them to
 * receivedOption or receivedSubOption, and decodes the remaining data into strings for
 * fireDataReceived. The delivery thread hands the buffered bytes to listeners as receivedData
 * events. Per-option state in local and remote decides which requests need an answer, and a
 * request that no listener answers is answered with WONT or DONT. The received buffer has its own
 * monitor, while socket, closed and outputStream are guarded by the instance; connect must run
 * before any write.
 */
package com.elrorio.inet.telnet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PushbackInputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A telnet client connection (RFC 854): reads the server's data through an IAC parser,
 * negotiates options through its listeners and writes escaped data.
 */
public class Telnet {

    /**
     * Command bytes from RFC 854. WILL to DONT are 251 to 254 in a row, which lets IacInputStream
     * test them as one range.
     */
    static final int IAC = 255;
    static final int DONT = 254;
    static final int DO = 253;
    static final int WONT = 252;
    static final int WILL = 251;
    static final int SB = 250;
    static final int SE = 240;

    private String hostname;
    private int port;
    private String characterSet;
    /**
     * Defaults to 30 seconds and bounds only connect; reads have no timeout.
     */
    private int timeout = 30000;
    private boolean debug;
    private PrintStream debugStream = System.out;
    /**
     * Copy-on-write, so listeners can be added or removed while another thread is firing events.
     */
    private final List<TelnetListener> listeners = new CopyOnWriteArrayList<TelnetListener>();

    private Socket socket;
    private TelnetOutputStream outputStream;
    private boolean closed;

    // option state (RFC 1143): what this side does, and what the server does
    private final boolean[] local = new boolean[256];
    /**
     * Indexed by option code 0 to 255, true while the option is on. DO and DONT concern local,
     * WILL and WONT concern remote.
     */
    private final boolean[] remote = new boolean[256];
    /**
     * Holds the option code the listeners are being asked about, or -1 when none. answered turns
     * true when any send*Option call names that code in the meantime; both are volatile so a write
     * from any thread is seen.
     */
    private volatile int answering = -1;
    private volatile boolean answered;

    // bytes received and not yet taken by a session listener
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    public Telnet(String hostname, int port) {
        this.hostname = hostname;
        this.port = port;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getCharacterSet() {
        return characterSet;
    }

    public void setCharacterSet(String characterSet) {
        this.characterSet = characterSet;
    }

    /** Sets the connect timeout in milliseconds. */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public boolean getDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public PrintStream getDebugStream() {
        return debugStream;
    }

    public void setDebugStream(PrintStream debugStream) {
        this.debugStream = debugStream;
    }

    public void debug(String message) {
        // Prints only when debug is on and a stream is set, so setting the stream to null silences
        // the output.
        if (debug && debugStream != null) {
            debugStream.println(message);
        }
    }

    public void addTelnetListener(TelnetListener listener) {
        listeners.add(listener);
    }

    public void removeTelnetListener(TelnetListener listener) {
        listeners.remove(listener);
    }

    public void connect() throws TelnetException {
        Socket s = new Socket();
        try {
            // Blocks for up to timeout milliseconds. On failure the socket is closed and the
            // IOException becomes a TelnetException.
            s.connect(new InetSocketAddress(hostname, port), timeout);
            // These fields are set under the instance lock, so disconnect, getOutputStream and
            // isClosed on other threads see them consistently.
            synchronized (this) {
                socket = s;
                closed = false;
                outputStream = new TelnetOutputStream(s.getOutputStream(), this);
            }
            InputStream in = new IacInputStream(this, s.getInputStream());
            Thread reader = new Thread(new TelnetReader(this, in), "telnet reader " + hostname);
            // As daemon threads they do not keep the JVM alive. The reader calls disconnect when
            // its stream ends or fails.
            reader.setDaemon(true);
            reader.start();
            Thread delivery = new Thread(new Runnable() {
                public void run() {
                    deliver();
                }
            }, "telnet delivery " + hostname);
            delivery.setDaemon(true);
            delivery.start();
        } catch (IOException e) {
            try {
                s.close();
            } catch (IOException ignored) {
                // nothing to do
            }
            throw new TelnetException(e.toString());
        }
        // Listeners are told of the connection only after both threads have started, so data
        // events can reach them first. Each listener gets both connected and telnetConnected.
        TelnetConnectedEvent event = new TelnetConnectedEvent(this, hostname, port);
        for (TelnetListener l : listeners) {
            l.connected(event);
            l.telnetConnected(new TelnetEvent(this));
        }
    }

    /** Closes the connection; a second call does nothing. */
    public void disconnect() {
        synchronized (this) {
            // If never connected, or already closed, nothing happens and no event fires.
            if (socket == null || closed) {
                return;
            }
            closed = true;
            try {
                socket.close();
            } catch (IOException e) {
                debug(e.toString());
            }
        }
        // Wakes deliver so it sees closed and ends once the buffer is empty. received is locked
        // only after the instance lock is released; deliver holds received while isClosed takes
        // the instance lock, so nesting the locks the other way could deadlock.
        synchronized (received) {
            received.notifyAll();
        }
        TelnetDisconnectedEvent event = new TelnetDisconnectedEvent(this, hostname, port);
        for (TelnetListener l : listeners) {
            l.disconnected(event);
            l.telnetDisconnected(new TelnetEvent(this));
        }
    }

    public synchronized OutputStream getOutputStream() {
        return outputStream;
    }

    public void sendWillOption(TelnetOption option) {
        // The state is recorded before sending, so a later matching request from the server is
        // seen by receivedOption as already in effect and is not acknowledged again.
        local[option.getOptionCode()] = true;
        sendOption(WILL, option);
    }

    public void sendWontOption(TelnetOption option) {
        local[option.getOptionCode()] = false;
        sendOption(WONT, option);
    }

    public void sendDoOption(TelnetOption option) {
        remote[option.getOptionCode()] = true;
        sendOption(DO, option);
    }

    public void sendDontOption(TelnetOption option) {
        remote[option.getOptionCode()] = false;
        sendOption(DONT, option);
    }

    private void sendOption(int command, TelnetOption option) {
        // A listener calling this for the option under question stops receivedOption from sending
        // its own reply. Send errors are only logged through debug.
        if (option.getOptionCode() == answering) {
            answered = true;
        }
        try {
            sendCommand(command, option.getOptionCode());
        } catch (IOException e) {
            debug(e.toString());
        }
    }

    /** Sends IAC, the command and the option, unescaped. */
    public void sendCommand(int command, int option) throws IOException {
        // Needs connect to have created outputStream.
        outputStream.writeCommand(new byte[] {(byte) IAC, (byte) command, (byte) option});
    }

    /** Sends IAC and the command, unescaped. */
    public void sendCommand(int command) throws IOException {
        outputStream.writeCommand(new byte[] {(byte) IAC, (byte) command});
    }

    /** Hands an option request of the server to the listeners; refuses it when none answers. */
    void receivedOption(int command, int code) {
        // DO and DONT ask about this side (local), and WILL and WONT ask about the server
        // (remote); DO and WILL ask to enable an option.
        boolean request = command == DO || command == WILL;
        boolean[] state = command == DO || command == DONT ? local : remote;
        if (state[code] == request) {
            // already in that mode: not acknowledged twice
            return;
        }
        // Only a DONT or WONT for an option that is on gets here with state true, and it is
        // switched off before listeners run. A DO or WILL stays off unless a listener agrees by
        // calling a send*Option method.
        state[code] = false;
        TelnetOption option = new TelnetOption(code);
        // Example: IAC DO 24 with local[24] off calls each doOption. A listener calling
        // sendWillOption with code 24 sets local[24] and answered; if none does, sendWontOption
        // refuses.
        answering = code;
        answered = false;
        for (TelnetListener l : listeners) {
            if (command == DO) {
                l.doOption(new DoOptionEvent(this, option));
            } else if (command == DONT) {
                l.dontOption(new DontOptionEvent(this, option));
            } else if (command == WILL) {
                l.willOption(new WillOptionEvent(this, option));
            } else {
                l.wontOption(new WontOptionEvent(this, option));
            }
        }
        answering = -1;
        if (!answered) {
            // With no answer, DO and DONT get WONT and WILL and WONT get DONT. This refuses a
            // request to enable and acknowledges a request to disable.
            if (command == DO || command == DONT) {
                sendWontOption(option);
            } else {
                sendDontOption(option);
            }
        }
    }

    void receivedSubOption(int code) {
        // Only the option code is passed on, because IacInputStream has already dropped the
        // sub-negotiation bytes.
        DoSubOptionEvent event = new DoSubOptionEvent(this, new TelnetOption(code));
        for (TelnetListener l : listeners) {
            l.doSubOption(event);
        }
    }

    /** Hands a decoded character to the listeners. */
    public void fireDataReceived(String data) {
        TelnetDataReceivedEvent event = new TelnetDataReceivedEvent(this, data);
        for (TelnetListener l : listeners) {
            l.dataReceived(event);
        }
        byte[] bytes;
        try {
            // The string is encoded back to bytes with the connection's character set, or the
            // platform's when none is set or the name is unknown, for the session buffer.
            bytes = characterSet != null ? data.getBytes(characterSet) : data.getBytes();
        } catch (IOException e) {
            bytes = data.getBytes();
        }
        synchronized (received) {
            received.write(bytes, 0, bytes.length);
            // Wakes deliver, which waits on this monitor for data.
            received.notifyAll();
        }
    }

    byte[] takeReceived() {
        synchronized (received) {
            // Copies and clears the buffer in one locked step, so bytes written meanwhile go to
            // the next call.
            byte[] data = received.toByteArray();
            received.reset();
            return data;
        }
    }

    /** Passes received data to the session listeners in chunks, on its own thread. */
    private void deliver() {
        while (true) {
            synchronized (received) {
                // Waits while the buffer is empty and the connection is open. After close,
                // buffered data is still delivered before the thread ends, and an interrupt ends
                // it at once.
                while (received.size() == 0 && !isClosed()) {
                    try {
                        received.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (received.size() == 0) {
                    return;
                }
            }
            // Listeners run outside the lock on received, so fireDataReceived is not blocked while
            // they handle the event.
            TelnetEvent event = new TelnetEvent(this);
            for (TelnetListener l : listeners) {
                l.receivedData(event);
            }
            // what no listener takes is dropped, so that it is not offered again
            if (!event.taken) {
                takeReceived();
            }
        }
    }

    /**
     * Synchronized on the instance to match the writes to closed in connect and disconnect.
     */
    private synchronized boolean isClosed() {
        return closed;
    }

    /**
     * Passes on the data bytes of the server's stream and hands commands to the connection:
     * IAC IAC gives 0xFF, CR NUL gives CR. A read returns at least one byte, or -1 at the end.
     */
    private static class IacInputStream extends InputStream {
        private final Telnet telnet;
        private final PushbackInputStream in;

        IacInputStream(Telnet telnet, InputStream in) {
            this.telnet = telnet;
            this.in = new PushbackInputStream(in);
        }

        @Override
        public int read() throws IOException {
            while (true) {
                int b = in.read();
                if (b != IAC) {
                    // After CR the next byte is put back unless it is NUL or the end of stream, in
                    // which case it is dropped; CR LF gives CR then LF.
                    if (b == '\r') {
                        int next = in.read();
                        if (next > 0) {
                            in.unread(next);
                        }
                    }
                    return b;
                }
                int command = in.read();
                // A lone IAC at the end of the stream returns -1.
                if (command < 0 || command == IAC) {
                    return command;
                }
                if (command >= WILL && command <= DONT) {
                    int option = in.read();
                    if (option < 0) {
                        return -1;
                    }
                    // Option commands are handled on the reader thread, so reading waits until all
                    // the listeners' option handlers return.
                    telnet.receivedOption(command, option);
                } else if (command == SB) {
                    int option = in.read();
                    int prev = 0;
                    int c;
                    // Skips the sub-negotiation bytes up to IAC SE. prev is cleared after a
                    // doubled IAC, so in IAC IAC SE the SE is data; the bytes IAC IAC SE IAC SE
                    // end only at the last pair.
                    while ((c = in.read()) >= 0 && !(prev == IAC && c == SE)) {
                        prev = prev == IAC && c == IAC ? 0 : c;
                    }
                    // A stream that ends inside a sub-negotiation ends the data without firing an
                    // event.
                    if (c < 0) {
                        return -1;
                    }
                    telnet.receivedSubOption(option);
                }
                // other commands (NOP, GA, ...) carry no data
            }
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            if (length == 0) {
                return 0;
            }
            // Returns one byte per call whatever the length, so a caller's buffer fills one byte
            // at a time.
            int b = read();
            if (b < 0) {
                return -1;
            }
            buffer[offset] = (byte) b;
            return 1;
        }
    }

    static class TelnetReader implements Runnable {
    	InputStream stream;
    	private ByteDecoder decoder;
    	final Telnet telnet;
    	private static final String[] messages;

    	TelnetReader(Telnet telnet, InputStream in) {
    		this.telnet = telnet;
    		this.stream = null;
    		this.decoder = null;
    		this.stream = in;
    		// The trimmed, lower-cased name is compared with the entries of messages to choose a
    		// decoder; any other name, or none, gets DefaultDecoder.
    		String charSet = telnet.getCharacterSet();
    		if (charSet != null) {
    			charSet = charSet.trim().toLowerCase();
    			if (charSet.equals(messages[2]) || charSet.equals(messages[1])) {
    				this.decoder = new UTF8Decoder(telnet);
    				return;
    			}

    			if (charSet.equals(messages[0])) {
    				this.decoder = new EUCKoreanDecoder(telnet);
    				return;
    			}

    			this.decoder = new DefaultDecoder(telnet);
    		} else {
    			this.decoder = new DefaultDecoder(telnet);
    		}

    	}

    	public void run() {
    		// With a one-byte buffer each read gives the first byte of a character, and the
    		// decoder reads any further bytes straight from the same stream.
    		byte[] buffer = new byte[1];

    		try {
    			int br;
    			while ((br = this.stream.read(buffer)) != -1 && br != 0) {
    				String decoded = this.decoder.getDecodedString(buffer,
    						this.stream);
    				this.telnet.fireDataReceived(decoded);
    			}
    		} catch (IOException e) {
    		} finally {
    			// Any end of input or IOException closes the connection, which wakes the delivery
    			// thread and fires the disconnected events.
    			this.telnet.disconnect();
    		}

    	}

    	static {
    		// Runs once when the class loads: each of the three entries is built by XOR-ing every
    		// character of a stored string with mask of its index.
    		String[] strings = new String[3];
    		char[] aChars = "".toCharArray();
    		for (int i = 0, len = aChars.length; i < len; i++) {
    			aChars[i] ^= mask(i);
    		}
    		strings[0] = new String(aChars).intern();
    		char[] aChars1 = "".toCharArray();
    		for (int i2 = 0, len2 = aChars1.length; i2 < len2; i2++) {
    			aChars1[i2] ^= mask(i2);
    		}
    		strings[1] = new String(aChars1).intern();
    		char[] aChars11 = "".toCharArray();
    		for (int i3 = 0, len3 = aChars11.length; i3 < len3; i3++) {
    			aChars11[i3] ^= mask(i3);
    		}
    		strings[2] = new String(aChars11).intern();
    		messages = strings;
    	}

    	/** Key used to decode the character at the given position of a stored string. */
    	private static char mask(int index) {
    		// The key repeats every five positions; index 7 gives 7 % 5 = 2 and so 31.
    		switch (index % 5) {
    		case 0:
    			return 41;
    		case 1:
    			return 27;
    		case 2:
    			return 31;
    		case 3:
    			return 103;
    		default:
    			return 115;
    		}
    	}
    }

    /**
     * Turns the bytes of one character, the first already read, into text.
     */
    abstract static class ByteDecoder {
        final Telnet telnet;

        ByteDecoder(Telnet telnet) {
            this.telnet = telnet;
        }

        abstract String getDecodedString(byte[] first, InputStream in);

        /** Reads n bytes into positions 1..n of a new array; position 0 is left for the first byte. */
        byte[] getBytes(int n, InputStream in) throws IOException {
            byte[] bytes = new byte[n + 1];
            for (int i = 1; i <= n; i++) {
                int b = in.read();
                if (b < 0) {
                    throw new IOException("end of stream inside a character");
                }
                bytes[i] = (byte) b;
            }
            return bytes;
        }
    }

    /**
     * Decodes with the connection's character set (the platform's when none is set),
     * reading further bytes until a whole character is decoded.
     */
    static class DefaultDecoder extends ByteDecoder {
        private final CharsetDecoder decoder;

        DefaultDecoder(Telnet telnet) {
            super(telnet);
            String name = telnet.getCharacterSet();
            Charset charset = name != null ? Charset.forName(name.trim()) : Charset.defaultCharset();
            decoder = charset.newDecoder().onMalformedInput(CodingErrorAction.REPLACE)
                    .onUnmappableCharacter(CodingErrorAction.REPLACE);
        }

        @Override
        String getDecodedString(byte[] first, InputStream in) {
            // Eight bytes of input room and two chars of output, so a surrogate pair fits in one
            // result.
            ByteBuffer bytes = ByteBuffer.allocate(8);
            CharBuffer chars = CharBuffer.allocate(2);
            bytes.put(first[0]);
            // The decoder is reused across calls, so state left by the previous character is
            // cleared first.
            decoder.reset();
            try {
                while (true) {
                    bytes.flip();
                    // Decodes what has arrived without marking the end of input, so an incomplete
                    // sequence stays in bytes and one more byte is read. The loop stops once a
                    // char appears or eight bytes sit undecoded; with UTF-8, E2 gives nothing, E2
                    // 82 gives nothing, and E2 82 AC gives one char.
                    decoder.decode(bytes, chars, false);
                    bytes.compact();
                    if (chars.position() > 0 || !bytes.hasRemaining()) {
                        break;
                    }
                    int b = in.read();
                    if (b < 0) {
                        break;
                    }
                    bytes.put((byte) b);
                }
            } catch (IOException e) {
                // what was read is decoded below
            }
            // If nothing was decoded, the pending bytes are decoded as the end of input, so
            // malformed bytes come out as replacement characters.
            if (chars.position() == 0) {
                bytes.flip();
                decoder.decode(bytes, chars, true);
                decoder.flush(chars);
            }
            chars.flip();
            return chars.toString();
        }
    }

    static class UTF8Decoder extends ByteDecoder {
    	final Telnet telnet;

    	private static final String charset;

    	UTF8Decoder(Telnet telnet) {
    		super(telnet);
    		this.telnet = telnet;
    	}

    	@Override
    	public String getDecodedString(byte[] aBuffer, InputStream aInputStream) {
    		String toRetun = null;
    		try {
    			byte[] buff = null;
    			// Lead bits are tested from most to fewest set: 1111xxxx reads three more bytes,
    			// 1110xxxx two, 110xxxxx one, and anything else stands alone. For 0xE3, 0xE3 &
    			// 0xF0 = 0xE0 but 0xE3 & 0xE0 = 0xE0, so two more bytes are read.
    			if ((aBuffer[0] & 0xf0) == 0xf0) {
    				buff = getBytes(3, aInputStream);
    			} else if ((aBuffer[0] & 0xe0) == 0xe0) {
    				buff = getBytes(2, aInputStream);
    			} else if ((aBuffer[0] & 0xc0) == 0xc0) {
    				buff = getBytes(1, aInputStream);
    			}

    			if (buff == null) {
    				return new String(aBuffer, charset);
    			}

    			buff[0] = aBuffer[0];
    			toRetun = new String(buff, charset);
    		} catch (Exception e) {
    			toRetun = new String(aBuffer);
    		}

    		return toRetun;
    	}

    	static {
    		// Runs once when the class loads, XOR-ing each character of the stored string with
    		// mask of its index.
    		char[] aChars = "".toCharArray();
    		for (int i = 0, len = aChars.length; i < len; i++) {
    			aChars[i] ^= mask(i);
    		}
    		charset = new String(aChars).intern();
    	}

    	/** Key used to decode the character at the given position of a stored string. */
    	private static char mask(int index) {
    		switch (index % 5) {
    		case 0:
    			return 7;
    		case 1:
    			return 93;
    		case 2:
    			return 12;
    		case 3:
    			return 114;
    		default:
    			return 55;
    		}
    	}
    }

    static class EUCKoreanDecoder extends ByteDecoder {
    	final Telnet telnet;

    	private static final String charset;

    	EUCKoreanDecoder(Telnet telnet) {
    		super(telnet);
    		this.telnet = telnet;
    	}

    	@Override
    	public String getDecodedString(byte[] aBuffer, InputStream aInputStream) {
    		String rc = null;
    		try {
    			int b1 = aBuffer[0] & 255;
    			byte[] b2 = null;
    			// A lead byte from 161 to 254 (0xA1 to 0xFE) starts a two-byte character, so one
    			// more byte is read; 0xB0 reads another byte, while 0x41 is decoded alone.
    			if (b1 >= 161 && b1 <= 254) {
    				b2 = getBytes(1, aInputStream);
    			}

    			if (b2 == null) {
    				return new String(aBuffer, charset);
    			}

    			b2[0] = aBuffer[0];
    			rc = new String(b2, charset);
    		} catch (Exception e) {
    			// On failure only the first byte is decoded, with the platform charset.
    			rc = new String(aBuffer);
    		}

    		return rc;
    	}

    	static {
    		// Runs once when the class loads, XOR-ing each character of the stored string with
    		// mask of its index.
    		char[] aChars = "".toCharArray();
    		for (int i = 0, len = aChars.length; i < len; i++) {
    			aChars[i] ^= mask(i);
    		}
    		charset = new String(aChars).intern();
    	}

    	/** Key used to decode the character at the given position of a stored string. */
    	private static char mask(int index) {
    		switch (index % 5) {
    		case 0:
    			return 41;
    		case 1:
    			return 46;
    		case 2:
    			return 49;
    		case 3:
    			return 70;
    		default:
    			return 119;
    		}
    	}
    }
}
