/*
 * Abstract base for an FTP-style client session. It stores connection settings (host, port,
 * credentials, timeouts, block size, encodings, proxy, time zone) and declares the protocol
 * operations that subclasses implement. It also supplies shared helpers built on those operations:
 * directory-listing text, recursive directory deletion, stream skipping, encoding-aware readers
 * and writers, debug output and listener delivery. Most accessors and helpers synchronize on the
 * instance, so setting changes serialize with those helpers. The interrupt flag is the exception:
 * it is volatile and read and written without the lock.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.Flags;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Vector;

public abstract class FtpImplementation {

    protected static final int DEFAULT_TIMEOUT = 30000;
    protected static final boolean DEFAULT_KEEPALIVE = false;
    protected static final int DEFAULT_FTP_PORT = 21;
    protected static final int DEFAULT_SFTP_PORT = 22;

    /**
     * Starting value of blockSize; setBlockTransferSize only accepts positive replacements.
     */
    private static final int DEFAULT_BLOCK_SIZE = 8192;
    /**
     * Starting value of linger; setLinger stores any value without checks.
     */
    private static final int DEFAULT_LINGER = -1;

    /**
     * addListener and removeListener replace this Vector with a modified copy instead of changing
     * it in place, so an iterator taken by fireEvent is not disturbed by them.
     */
    private Vector listeners = new Vector();                // the event listeners
    protected Ftp ftp = null;                               // the parent FTP object
    protected int timeout = DEFAULT_TIMEOUT;                // timeout for socket operations
    protected boolean keepAlive = DEFAULT_KEEPALIVE;        // whether keep-alive is on or off
    protected int linger = DEFAULT_LINGER;                  // the linger value
    protected int blockSize = DEFAULT_BLOCK_SIZE;           // the current transfer block size
    protected String host = null;                           // the current remote server host
    protected String portAddress = null;                    // the PORT address to use in an FTP session
    protected int port = 0;                                 // the current remote server port
    protected String user = null;                           // the current username
    protected String password = null;                       // the current password
    protected String account = null;                        // the current account
    protected String encoding = null;                       // the file encoding
    /**
     * Volatile so that interrupt() called from another thread is seen by code polling
     * interrupted() without taking the instance lock; none of the three flag methods is
     * synchronized.
     */
    protected volatile boolean interrupted = false;              // a flag for interrupting the processing
    protected String targetFile = null;                     // remote target file
    protected String targetPath = null;                     // remote target path
    protected boolean debug = false;                        // diagnostic debugging on/off
    protected PrintStream debugStream = System.out;         // diagnostic debugging stream
    protected boolean autoMode = false;                     // whether auto mode should be used
    /**
     * Charset name for readers and writers built by getInputStreamReader and
     * getOutputStreamWriter; null or empty selects the platform default.
     */
    protected String encodingWire = null;
    /**
     * Backs getEncoding and setEncoding as well as the disk-encoding accessors, so both pairs read
     * and write this one field.
     */
    protected String encodingDisk = null;

    protected boolean autoDetectIpv6 = false;

    // proxy server settings
    private static final int DEFAULT_PROXY_PORT = 1080;
    /**
     * Assigned once in the static initializer; used as the starting proxyType and restored by
     * clearProxySettings.
     */
    private static final String DEFAULT_PROXY_TYPE;
    protected String proxyUsername;
    protected String proxyPassword;
    protected String proxyHostname;
    protected int proxyPort;
    protected String proxyType;

    private boolean preserveUploadTimestamp = false;
    private boolean preserveDownloadTimestamp = false;

    /**
     * Set from stringTable[5] by the constructor; setTimezone can replace it with any value,
     * including null.
     */
    private TimeZone timeZone;

    /**
     * stringTable is filled by the static initializer before any instance exists, so
     * stringTable[5] is ready here. Each construction while FtpEvent.controlFlag is nonzero flips
     * the shared static Flags.state, so its value depends on how many instances were made.
     */
    public FtpImplementation() {
        int width = FtpEvent.controlFlag;
        proxyPort = DEFAULT_PROXY_PORT;
        proxyType = DEFAULT_PROXY_TYPE;
        timeZone = TimeZone.getTimeZone(stringTable[5]);
        if (width != 0) {
            Flags.state = !Flags.state;
        }
    }

    public synchronized void setFtp(Ftp ftp) {
        // Rejects null up front, so later code can use ftp without checking it.
        if (ftp == null) {
            throw new NullPointerException();
        }

        this.ftp = ftp;
    }

    /**
    * Sets the timezone that this implementation uses.
    */
    public synchronized void setTimezone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public synchronized TimeZone getTimeZone() {
        return this.timeZone;
    }

    public synchronized void setPreserveDownloadTimestamp(boolean flag) {
        this.preserveDownloadTimestamp = flag;
    }

    public synchronized boolean getPreserveDownloadTimestamp() {
        return this.preserveDownloadTimestamp;
    }

    public synchronized boolean getPreserveUploadTimestamp() {
        return this.preserveUploadTimestamp;
    }

    public synchronized void setPreserveUploadTimestamp(boolean flag) {
        this.preserveUploadTimestamp = flag;
    }

    public synchronized void setAutoDetectIpv6(boolean autoDetect) {
        this.autoDetectIpv6 = autoDetect;
    }

    public synchronized boolean getAutoDetectIpv6() {
        return this.autoDetectIpv6;
    }

    // get the host specified or being used
    public synchronized String getHost() {
        return host;
    }

    // get the account specified or being used
    public synchronized String getAccount() {
        return account;
    }

    // set the auto mode flag
    public synchronized void setAuto(boolean auto) {
        autoMode = auto;
    }

    // set the host
    public synchronized void setHost(String host) {
        this.host = host;
    }

    // set the account
    public synchronized void setAccount(String account) {
        this.account = account;
    }

    // get the current port setting
    public synchronized int getPort() {
        return port;
    }

    // set the port to use for the FTP session
    public synchronized void setPort(int port) {
        this.port = port;
    }

    // get the current login username
    public synchronized String getUser() {
        return user;
    }

    // set the login username
    public synchronized void setUser(String user) {
        this.user = user;
    }

    abstract public void setUseEPSV(boolean useEPSV);

    abstract public boolean getUseEPSV();

    abstract public void setUseEPRT(boolean useEPRT);

    abstract public boolean getUseEPRT();

    // get the current password setting
    public synchronized String getPassword() {
        return password;
    }

    // set the password
    public synchronized void setPassword(String password) {
        this.password = password;
    }

    // get the current socket timeout setting
    public synchronized int getTimeout() {
        return timeout;
    }

    // set the socket timeout
    public synchronized void setTimeout(int timeout) {
        // With FtpEvent.controlFlag zero, negative values clamp to 0; for example -5 is stored as
        // 0, while 15000 is stored unchanged. Otherwise the value is stored as given.
        if (FtpEvent.controlFlag == 0) {
            timeout = timeout < 0 ? 0 : timeout;
        }
        this.timeout = timeout;
    }

    public synchronized void setLinger(int linger) {
        this.linger = linger;
    }

    public synchronized int getLinger() {
        return linger;
    }

    public synchronized void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    /**
     * The parameter is ignored; the stored flag is returned.
     */
    public synchronized boolean getKeepAlive(boolean keepAlive) {
        return this.keepAlive;
    }

    // get the current encoding setting
    public synchronized String getEncoding() {
        // Delegates to the disk encoding; the wire encoding used for stream readers and writers is
        // separate and unaffected.
        return getDiskEncoding();
    }

    // set the encoding
    public synchronized void setEncoding(String encoding) {
        setDiskEncoding(encoding);
    }

    abstract public void setErrorOnSizeCommand(boolean flag);

    abstract public boolean getErrorOnSizeCommand();

    // check for interrupt flag
    public boolean interrupted() {
        return interrupted;
    }

    // interrupt all processing
    public void interrupt() {
        // Only sets the flag. Nothing in this class clears it except reset().
        interrupted = true;
    }

    // reset the interrupt flag
    public void reset() {
        interrupted = false;
    }

    abstract public void connect() throws FtpException;

    abstract public void setDataPort(int port);

    abstract public int getDataPort();

    abstract public void setConnectBeforeCommand(boolean connected);

    abstract public boolean getConnectBeforeCommand();

    abstract public int getDataPortStart();

    abstract public int getDataPortEnd();

    abstract public void setDataPortStart(int port);

    abstract public void setDataPortEnd(int port);

    abstract public void connect(boolean isHostKeyAccepted) throws FtpException;

    abstract public void login() throws FtpException;

    abstract public void changePassword(String oldPassword, String newPassword) throws FtpException;

    abstract public void disconnect();

    abstract public boolean isConnected();

    abstract public String issueCommand(String cmd) throws FtpException;

    abstract public String issueCommandCheck(String cmd) throws FtpException;

    abstract public boolean isFeatureSupported(String feature);

    abstract public String upload(InputStream in, String remoteFile, boolean append, long startPos, long bytes, boolean wait) throws FtpException;

    abstract public void download(OutputStream out, String remoteFile, long startPos) throws FtpException;

    abstract public InputStream getInputStream(String remoteFile, long startPos) throws FtpException;

    abstract public OutputStream getOutputStream(String remoteFile, boolean append, long offset) throws FtpException;

    abstract public String uploadUnique(InputStream in, String prefix) throws FtpException;

    abstract public long getFileSize(String filename) throws FtpException;

    abstract public Date getFileTimeStamp(String filename) throws FtpException;

    abstract public void setFileCreationTime(String filename, Date creationTime) throws FtpException;

    abstract public void setFileModificationTime(String filename, Date modifiedTime) throws FtpException;

    abstract public void deleteFile(String filename) throws FtpException;

    abstract public void renameFile(String filename, String newFilename) throws FtpException;

    abstract public Vector getDirListing(String options) throws FtpException;

    abstract public Vector getNameListing(String options) throws FtpException;

    abstract public String getDir() throws FtpException;

    abstract public void setDir(String dir) throws FtpException;

    abstract public void dirUp() throws FtpException;

    abstract public void makeDir(String dir) throws FtpException;

    abstract public void deleteDir(String dir, boolean force) throws FtpException;

    /**
     * Joins the entries from getDirListing, appending each entry's toString followed by
     * stringTable[3]. With entries A and B and FtpEvent.controlFlag zero, the result is A,
     * separator, B, separator. An empty listing gives an empty string. A nonzero controlFlag stops
     * after the first entry.
     */
    public synchronized String getDirListingAsString(String options) throws FtpException {
        int width = FtpEvent.controlFlag;
        StringBuffer buffer = new StringBuffer();

        Vector listing = this.getDirListing(options);

        for (int i = 0; i < listing.size(); i++) {
            buffer.append(listing.elementAt(i).toString()).append(stringTable[3]);
            if (width != 0) {
                break;
            }
        }

        return buffer.toString();
    }

    abstract public FtpFile getMachineFileListing(String filename) throws FtpException;

    abstract public Vector getMachineDirListing(String dirname) throws FtpException;

    abstract public Vector getMachineDirListing(String dirname, String options) throws FtpException;

    abstract public Vector getFeatures() throws FtpException;

    abstract public String getSystemType() throws FtpException;

    abstract public String noop() throws FtpException;

    abstract public int getTransferMode();

    abstract public void setTransferMode(int mode) throws FtpException;

    abstract public boolean isPassive();

    abstract public void setPassive(boolean passive);

    abstract public void setNATAddress(String address) throws FtpException;

    abstract public String getNATAddress();

    abstract public void setCompression(boolean enableCompression);

    abstract public boolean getCompression();

    abstract public int getResponseCode();

    // get the block transfer size
    public synchronized int getBlockTransferSize() {
        return blockSize;
    }

    // set the block transfer size
    public synchronized void setBlockTransferSize(int blockSize) {
        // Zero and negative sizes are rejected, with a message made of stringTable[0] followed by
        // the value. For example 0 throws, while 4096 is stored.
        if (blockSize <= 0) {
            throw new IllegalArgumentException(stringTable[0] + blockSize);
        }

        this.blockSize = blockSize;
    }

    // get the current debug flag state
    public synchronized boolean getDebug() {
        return debug;
    }

    // set a debug flag for diagnostic printing
    public synchronized void setDebug(boolean debug) {
        this.debug = debug;
    }

// get the print stream into which debugging information is streamed
    public synchronized PrintStream getDebugStream() {
        return debugStream;
    }

    // set the output stream into which debugging information is streamed
    public synchronized void setDebugStream(PrintStream stream) {
        debugStream = stream;
    }

    // add an FTP event listener
    public void addListener(FtpListener l) {
        // Copy, modify, then swap under the lock. Duplicates are allowed, so adding a listener
        // twice delivers each event to it twice.
        synchronized (this) {
            Vector v = (Vector) listeners.clone();
            v.addElement(l);
            listeners = v;
        }
    }

    // remove an FTP event listener
    public void removeListener(FtpListener l) {
        synchronized (this) {
            // Vector.removeElement drops only the first matching entry; removing a listener that
            // was never added leaves an equal copy in place.
            Vector v = (Vector) listeners.clone();
            v.removeElement(l);
            listeners = v;
        }
    }

    // get all listeners
    public synchronized Vector getListeners() {
        // Returns the live Vector, not a copy.
        return listeners;
    }

    // set all listeners at once
    public synchronized void setListeners(Vector listeners) {
        // Stores the caller's Vector as is. Later add and remove calls replace it with copies, so
        // the caller's Vector is not changed by them.
        this.listeners = listeners;
    }

    // store the remote (target) filename
    public synchronized void setTargetFile(String file) {
        targetFile = file;
    }

    // store the remote (target) path
    public synchronized void setTargetPath(String path) {
        targetPath = path;
    }

    // deliver an FTP event to all registered listeners
    synchronized protected void fireEvent(FtpEvent event) {
        // Delivers in registration order by calling event.accept for each listener; the event
        // chooses which listener method to call. An exception from a listener stops delivery to
        // the rest and propagates. A nonzero FtpEvent.controlFlag limits delivery to the first
        // listener.
        int width = FtpEvent.controlFlag;
        Iterator e = listeners.iterator();

        while (e.hasNext()) {
            FtpListener listener = (FtpListener) e.next();
            event.accept(listener);
            if (width != 0) {
                break;
            }
        }
    }

    // check to see if there are any listeners
    synchronized protected boolean hasListeners() {
        // With FtpEvent.controlFlag zero, the size collapses to 0 or 1 before its low bit is
        // tested, so 2 listeners gives 1 and true. With a nonzero flag the raw low bit is tested,
        // so 2 listeners gives false and 3 gives true.
        int size = listeners.size();
        if (FtpEvent.controlFlag == 0) {
            size = size > 0 ? 1 : 0;
        }
        return (size & 1) != 0;
    }

    synchronized protected InputStreamReader getInputStreamReader(InputStream is) throws FtpException {
        try {
            // With FtpEvent.controlFlag zero, a null or empty wire encoding gives a
            // platform-default reader; a nonempty one names the charset. Any Exception, such as an
            // unsupported charset name, becomes an FtpException carrying the same message and
            // cause.
            return (FtpEvent.controlFlag == 0 && encodingWire == null) || encodingWire.length() <= 0
                    ? new InputStreamReader(is)
                    : new InputStreamReader(is, encodingWire);
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    synchronized protected OutputStreamWriter getOutputStreamWriter(OutputStream os) throws FtpException {
        try {
            // Same charset choice as getInputStreamReader, but only UnsupportedEncodingException
            // is wrapped here.
            return (FtpEvent.controlFlag == 0 && encodingWire == null) || encodingWire.length() <= 0
                    ? new OutputStreamWriter(os)
                    : new OutputStreamWriter(os, encodingWire);
        } catch (UnsupportedEncodingException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Prints nothing unless debug is on. With FtpEvent.controlFlag zero, null or blank text is
     * dropped; text starting with stringTable[2] prints stringTable[1] instead; any other text
     * prints as given. With a nonzero flag, nonempty text prints stringTable[1] and then the text.
     */
    synchronized protected void debugPrint(String text) {
        int width = FtpEvent.controlFlag;
        if (debug) {
            if (width == 0 && (text == null || text.trim().length() == 0)) {
                return;
            }

            // a line with this prefix is replaced by a fixed line
            if (width != 0 ? text.length() != 0 : text.startsWith(stringTable[2])) {
                debugStream.println(stringTable[1]);
                if (width == 0) {
                    return;
                }
            }

            debugStream.println(text);
        }
    }

    protected void skip(InputStream in, long startPos) throws FtpException {
        try {
            // skip() may skip fewer bytes than asked
            long left = startPos;
            while (left > 0) {
                long n = in.skip(left);
                // A zero or negative skip result is ambiguous, so one byte is read to tell a
                // stalled stream from its end. For example, with startPos 10, skip returns 4 and
                // then 0, and the read returns a byte: left goes 10, 6, 5 and the loop goes on. A
                // startPos of 0 or less consumes nothing.
                if (n <= 0) {
                    if (in.read() < 0) {
                        throw new FtpException("end of stream before offset " + startPos);
                    }
                    n = 1;
                }
                left -= n;
            }
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * With FtpEvent.controlFlag zero, the steps are: remember the working directory, enter
     * dirname, and list it with empty options. Each non-directory entry is removed with
     * deleteFile. Each subdirectory whose name is neither empty nor stringTable[4] goes to
     * deleteDir with force, resolved relative to dirname. The method then returns to the
     * remembered directory before removing dirname itself. An exception partway through leaves the
     * working directory at dirname.
     */
    protected synchronized void deleteDirRecursive(String dirname) throws FtpException {
        int width = FtpEvent.controlFlag;
        String currentDir = getDir();
        setDir(dirname);

        Vector listing = getDirListing("");

        for (int i = 0; i < listing.size(); i++) {
            FtpFile entry = (FtpFile) listing.elementAt(i);
            String filename = entry.getFilename();

            boolean irregular = entry.isDirectory();

            // With a nonzero FtpEvent.controlFlag, only the first entry is examined, and the
            // method returns without restoring the directory.
            if (width != 0) {
                if (!irregular) {
                    deleteDir(dirname, false);
                }
                return;
            }

            if (irregular == false || width != 0) {
                deleteFile(filename);

                if (width == 0) {
                    continue;
                }
            }

            irregular = filename.equals("");

            if (width != 0 || irregular) {
                continue;
            }

            irregular = filename.equals(stringTable[4]);

            if (width != 0 || !irregular) {
                deleteDir(filename, true);
            }
        }

        // The session must leave dirname before it can be removed, and dirname is resolved
        // relative to the remembered directory.
        setDir(currentDir);

        // dirname itself is not removed when it is empty or equals stringTable[4].
        boolean irregular = dirname.equals("");

        if (width == 0) {
            if (irregular) {
                return;
            }

            irregular = dirname.equals(stringTable[4]);
        }

        if (!irregular) {
            deleteDir(dirname, false);
        }
    }

    public String getDiskEncoding() {
        return encodingDisk;
    }

    public void setDiskEncoding(String encoding) {
        encodingDisk = encoding;
    }

    public String getWireEncoding() {
        return encodingWire;
    }

    public void setWireEncoding(String encoding) {
        this.encodingWire = encoding;
    }

    public String getPortAddress() {
        return portAddress;
    }

    public void setPortAddress(String portAddress) {
        this.portAddress = portAddress;
    }

    /**
     * Passing nulls clears both credentials; clearProxySettings does exactly that.
     */
    public void setProxyAuthentication(String proxyUsername, String proxyPassword) {
        this.proxyUsername = proxyUsername;
        this.proxyPassword = proxyPassword;
    }

    public String getProxyUsername() {
        return proxyUsername;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public String getProxyHostname() {
        return proxyHostname;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public String getProxyType() {
        return proxyType;
    }

    /**
     * The port is stored without a range check.
     */
    public void setProxyHost(String hostname, int port) {
        proxyHostname = hostname;
        proxyPort = port;
    }

    public void setProxyType(String type) {
        proxyType = type;
    }

    /**
     * Restores the starting proxy state: no credentials, no host, DEFAULT_PROXY_PORT and
     * DEFAULT_PROXY_TYPE.
     */
    public void clearProxySettings() {
        setProxyAuthentication(null, null);
        setProxyHost(null, DEFAULT_PROXY_PORT);
        setProxyType(DEFAULT_PROXY_TYPE);
    }

    abstract public void readResponse() throws FtpException;

    abstract public void setSendBufferSize(int size);

    abstract public void setReceiveBufferSize(int size);

    /**
     * Filled once at class load. Uses by index: 0 is the block-size error prefix, 1 the debug
     * replacement line, 2 the debug prefix, 3 the separator after each listing entry, 4 the name
     * skipped during recursive deletion, 5 the time zone ID.
     */
    private static final String[] stringTable = new String[6];

    static {
        // Each value below is built the same way: every char is XORed with a key chosen by its
        // position mod 5 from a fixed cycle of five keys, and the result is interned.
        char[] chars = "".toCharArray();

        for (int i = 0; i < chars.length; i++) {
            int key;

            switch (i % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 66;
                    break;
            }

            chars[i] = (char) (chars[i] ^ key);
        }

        // DEFAULT_PROXY_TYPE is a static final without an initializer, so it must be assigned
        // exactly once here.
        DEFAULT_PROXY_TYPE = new String(chars).intern();

        chars = "".toCharArray();

        for (int i = 0; i < chars.length; i++) {
            int key;

            switch (i % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 66;
                    break;
            }

            chars[i] = (char) (chars[i] ^ key);
        }

        stringTable[0] = new String(chars).intern();

        chars = "".toCharArray();

        for (int i = 0; i < chars.length; i++) {
            int key;

            switch (i % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 66;
                    break;
            }

            chars[i] = (char) (chars[i] ^ key);
        }

        stringTable[1] = new String(chars).intern();

        chars = "".toCharArray();

        for (int i = 0; i < chars.length; i++) {
            int key;

            switch (i % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 66;
                    break;
            }

            chars[i] = (char) (chars[i] ^ key);
        }

        stringTable[2] = new String(chars).intern();

        chars = "".toCharArray();

        for (int i = 0; i < chars.length; i++) {
            int key;

            switch (i % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 66;
                    break;
            }

            chars[i] = (char) (chars[i] ^ key);
        }

        stringTable[3] = new String(chars).intern();

        chars = "".toCharArray();

        for (int i = 0; i < chars.length; i++) {
            int key;

            switch (i % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 66;
                    break;
            }

            chars[i] = (char) (chars[i] ^ key);
        }

        stringTable[4] = new String(chars).intern();

        chars = "".toCharArray();

        for (int i = 0; i < chars.length; i++) {
            int key;

            switch (i % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 66;
                    break;
            }

            chars[i] = (char) (chars[i] ^ key);
        }

        stringTable[5] = new String(chars).intern();
    }
}
