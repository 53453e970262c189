/*
 * Public face of the FTP client: each method passes straight to one FtpClientImplementation
 * created with the object, so the settings, the control connection and the last reply all live in
 * that engine. The no-argument constructor registers this object with the engine, which uses it as
 * the source of the events it fires, such as the rename event. A session runs connect, then login,
 * then commands and transfers, then disconnect. The transfer mode may be set before connecting,
 * and login sends it.
 */
package com.elrorio.inet.ftp;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

/**
 * An FTP client. It hands each operation on to its FTP engine and is the source of the
 * session's events.
 *
 * <pre>
 * Ftp ftp = new Ftp("ftp.example.org", "user", "password");
 * ftp.connect();
 * ftp.login();
 * ftp.setTransferMode(Ftp.BINARY);
 * ftp.upload(in, "remote.txt", false, 0, -1, true);
 * ftp.disconnect();
 * </pre>
 */
public class Ftp {

    /** Transfer mode: text (TYPE A). */
    public static final int ASCII = 0;
    /** Transfer mode: bytes as they are (TYPE I). */
    public static final int BINARY = 1;

    private final FtpImplementation impl = new FtpClientImplementation();

    public Ftp() {
        // Every other constructor runs this one first, so the engine knows its Ftp before any
        // setting is stored.
        impl.setFtp(this);
    }

    public Ftp(String host, String user, String password) {
        // Uses the engine's default port constant; connect also falls back to it when the port is
        // zero or negative.
        this(host, user, password, FtpImplementation.DEFAULT_FTP_PORT);
    }

    public Ftp(String host, String user, String password, int port) {
        this();
        impl.setHost(host);
        impl.setUser(user);
        impl.setPassword(password);
        // Values are only stored; nothing goes over the network until connect.
        impl.setPort(port);
    }

    public void setTimezone(TimeZone timeZone) { impl.setTimezone(timeZone); }
    public TimeZone getTimeZone() { return impl.getTimeZone(); }
    public void setPreserveDownloadTimestamp(boolean flag) { impl.setPreserveDownloadTimestamp(flag); }
    public boolean getPreserveDownloadTimestamp() { return impl.getPreserveDownloadTimestamp(); }
    public boolean getPreserveUploadTimestamp() { return impl.getPreserveUploadTimestamp(); }
    public void setPreserveUploadTimestamp(boolean flag) { impl.setPreserveUploadTimestamp(flag); }
    public void setAutoDetectIpv6(boolean autoDetect) { impl.setAutoDetectIpv6(autoDetect); }
    public boolean getAutoDetectIpv6() { return impl.getAutoDetectIpv6(); }
    public String getHost() { return impl.getHost(); }
    public String getAccount() { return impl.getAccount(); }
    public void setAuto(boolean auto) { impl.setAuto(auto); }
    public void setHost(String host) { impl.setHost(host); }
    public void setAccount(String account) { impl.setAccount(account); }
    public int getPort() { return impl.getPort(); }
    public void setPort(int port) { impl.setPort(port); }
    public String getUser() { return impl.getUser(); }
    public void setUser(String user) { impl.setUser(user); }
    /**
     * With EPSV the data port comes from the reply and the host is the control connection's peer;
     * otherwise PASV gives both.
     */
    public void setUseEPSV(boolean useEPSV) { impl.setUseEPSV(useEPSV); }
    public boolean getUseEPSV() { return impl.getUseEPSV(); }
    /**
     * With EPRT, active mode sends family, address and port as one field list, family 2 when the
     * address has a colon; otherwise it sends PORT.
     */
    public void setUseEPRT(boolean useEPRT) { impl.setUseEPRT(useEPRT); }
    public boolean getUseEPRT() { return impl.getUseEPRT(); }
    public String getPassword() { return impl.getPassword(); }
    public void setPassword(String password) { impl.setPassword(password); }
    /**
     * Milliseconds passed to Socket.setSoTimeout on the control socket and every data socket, and
     * used as the active-mode accept wait; zero means no limit.
     */
    public int getTimeout() { return impl.getTimeout(); }
    public void setTimeout(int timeout) { impl.setTimeout(timeout); }
    /**
     * Zero or more turns SO_LINGER on with that many seconds at connect; a negative value leaves
     * the socket default.
     */
    public void setLinger(int linger) { impl.setLinger(linger); }
    public int getLinger() { return impl.getLinger(); }
    public void setKeepAlive(boolean keepAlive) { impl.setKeepAlive(keepAlive); }
    public boolean getKeepAlive(boolean keepAlive) { return impl.getKeepAlive(keepAlive); }
    public String getEncoding() { return impl.getEncoding(); }
    public void setEncoding(String encoding) { impl.setEncoding(encoding); }
    /**
     * When true, a SIZE reply other than 213 makes getFileSize throw; when false it returns -1.
     */
    public void setErrorOnSizeCommand(boolean flag) { impl.setErrorOnSizeCommand(flag); }
    public boolean getErrorOnSizeCommand() { return impl.getErrorOnSizeCommand(); }
    public boolean interrupted() { return impl.interrupted(); }
    /**
     * The copy loop checks the flag after each block it reads and fails the transfer.
     */
    public void interrupt() { impl.interrupt(); }
    public void reset() { impl.reset(); }
    /**
     * Opens the control socket through the configured proxy, if any, and reads the greeting; any
     * failure, a greeting code of 400 or more included, disconnects before throwing.
     */
    public void connect() throws FtpException { impl.connect(); }
    public void setDataPort(int port) { impl.setDataPort(port); }
    public int getDataPort() { return impl.getDataPort(); }
    /**
     * Passive mode only: true connects the data socket before sending the transfer command, false
     * sends the command first.
     */
    public void setConnectBeforeCommand(boolean connected) { impl.setConnectBeforeCommand(connected); }
    public boolean getConnectBeforeCommand() { return impl.getConnectBeforeCommand(); }
    public int getDataPortStart() { return impl.getDataPortStart(); }
    public int getDataPortEnd() { return impl.getDataPortEnd(); }
    /**
     * A start above zero makes active mode take its listener from ServerSocketUtil with this start
     * and the end, which counts as 65535 when zero or less.
     */
    public void setDataPortStart(int port) { impl.setDataPortStart(port); }
    public void setDataPortEnd(int port) { impl.setDataPortEnd(port); }
    /**
     * The FTP engine always throws here, as it does in changePassword.
     */
    public void connect(boolean isHostKeyAccepted) throws FtpException { impl.connect(isHostKeyAccepted); }
    /**
     * Sends USER, then PASS only on a 331 reply and ACCT only on a 332 reply. A final code of 400
     * or more throws; success re-sends the stored transfer mode.
     */
    public void login() throws FtpException { impl.login(); }
    public void changePassword(String oldPassword, String newPassword) throws FtpException { impl.changePassword(oldPassword, newPassword); }
    /**
     * Never throws: QUIT and close errors only reach the debug output, and nothing happens when
     * not connected.
     */
    public void disconnect() { impl.disconnect(); }
    public boolean isConnected() { return impl.isConnected(); }
    /**
     * Returns the whole reply, lines joined by newlines, without failing on an error code, so
     * check getResponseCode; issueCommandCheck throws on 400 and up.
     */
    public String issueCommand(String cmd) throws FtpException { return impl.issueCommand(cmd); }
    public String issueCommandCheck(String cmd) throws FtpException { return impl.issueCommandCheck(cmd); }
    /**
     * Sends FEAT on each call and matches the feature as a case-insensitive prefix; any failure
     * yields false.
     */
    public boolean isFeatureSupported(String feature) { return impl.isFeatureSupported(feature); }
    /**
     * append picks APPE over STOR, and a startPos above zero sends REST, which must answer 350.
     * Bytes below zero copies to the end of the stream. With wait false the upload runs on a new
     * thread, null is returned at once and failures only reach the debug output.
     */
    public String upload(InputStream in, String remoteFile, boolean append, long startPos, long bytes, boolean wait) throws FtpException { return impl.upload(in, remoteFile, append, startPos, bytes, wait); }
    public void download(OutputStream out, String remoteFile, long startPos) throws FtpException { impl.download(out, remoteFile, startPos); }
    /**
     * Closing the returned stream ends the data connection and reads the completion reply, so it
     * must be closed before the next command, or that command would read this reply as its own;
     * getOutputStream works the same way.
     */
    public InputStream getInputStream(String remoteFile, long startPos) throws FtpException { return impl.getInputStream(remoteFile, startPos); }
    public OutputStream getOutputStream(String remoteFile, boolean append, long offset) throws FtpException { return impl.getOutputStream(remoteFile, append, offset); }
    /**
     * Returns the server-chosen name: the text after FILE: in the preliminary or completion reply,
     * else the completion reply's text after its code.
     */
    public String uploadUnique(InputStream in, String prefix) throws FtpException { return impl.uploadUnique(in, prefix); }
    public long getFileSize(String filename) throws FtpException { return impl.getFileSize(filename); }
    /**
     * MDTM replies, and the MFCT and MFMT times sent below, use yyyyMMddHHmmss in GMT.
     */
    public Date getFileTimeStamp(String filename) throws FtpException { return impl.getFileTimeStamp(filename); }
    public void setFileCreationTime(String filename, Date creationTime) throws FtpException { impl.setFileCreationTime(filename, creationTime); }
    public void setFileModificationTime(String filename, Date modifiedTime) throws FtpException { impl.setFileModificationTime(filename, modifiedTime); }
    public void deleteFile(String filename) throws FtpException { impl.deleteFile(filename); }
    /**
     * RNFR must answer 350 before RNTO is sent; a PWD then puts the current directory into the
     * rename event given to listeners.
     */
    public void renameFile(String filename, String newFilename) throws FtpException { impl.renameFile(filename, newFilename); }
    public Vector getDirListing(String options) throws FtpException { return impl.getDirListing(options); }
    public Vector getNameListing(String options) throws FtpException { return impl.getNameListing(options); }
    /**
     * The text between the first and last double quote of the PWD reply, with doubled quotes made
     * single.
     */
    public String getDir() throws FtpException { return impl.getDir(); }
    public void setDir(String dir) throws FtpException { impl.setDir(dir); }
    public void dirUp() throws FtpException { impl.dirUp(); }
    public void makeDir(String dir) throws FtpException { impl.makeDir(dir); }
    public void deleteDir(String dir, boolean force) throws FtpException { impl.deleteDir(dir, force); }
    public String getDirListingAsString(String options) throws FtpException { return impl.getDirListingAsString(options); }
    public FtpFile getMachineFileListing(String filename) throws FtpException { return impl.getMachineFileListing(filename); }
    /**
     * A null or empty name sends a bare MLSD for the current directory; each line becomes an
     * FtpFile built from its facts.
     */
    public Vector getMachineDirListing(String dirname) throws FtpException { return impl.getMachineDirListing(dirname); }
    public Vector getMachineDirListing(String dirname, String options) throws FtpException { return impl.getMachineDirListing(dirname, options); }
    public Vector getFeatures() throws FtpException { return impl.getFeatures(); }
    public String getSystemType() throws FtpException { return impl.getSystemType(); }
    public String noop() throws FtpException { return impl.noop(); }
    public int getTransferMode() { return impl.getTransferMode(); }
    /**
     * Any mode other than BINARY is sent as TYPE A; while disconnected the mode is only stored.
     */
    public void setTransferMode(int mode) throws FtpException { impl.setTransferMode(mode); }
    public boolean isPassive() { return impl.isPassive(); }
    public void setPassive(boolean passive) { impl.setPassive(passive); }
    /**
     * The name is resolved to an address literal that active mode sends instead of the control
     * socket's local address; null restores the local address.
     */
    public void setNATAddress(String address) throws FtpException { impl.setNATAddress(address); }
    public String getNATAddress() { return impl.getNATAddress(); }
    public void setCompression(boolean enableCompression) { impl.setCompression(enableCompression); }
    public boolean getCompression() { return impl.getCompression(); }
    public int getResponseCode() { return impl.getResponseCode(); }
    /**
     * Size in bytes of the buffer that each upload and download copy reads into.
     */
    public int getBlockTransferSize() { return impl.getBlockTransferSize(); }
    public void setBlockTransferSize(int blockSize) { impl.setBlockTransferSize(blockSize); }
    public boolean getDebug() { return impl.getDebug(); }
    public void setDebug(boolean debug) { impl.setDebug(debug); }
    public PrintStream getDebugStream() { return impl.getDebugStream(); }
    public void setDebugStream(PrintStream stream) { impl.setDebugStream(stream); }
    public void addListener(FtpListener l) { impl.addListener(l); }
    public void removeListener(FtpListener l) { impl.removeListener(l); }
    public void setTargetFile(String file) { impl.setTargetFile(file); }
    public void setTargetPath(String path) { impl.setTargetPath(path); }
    public String getDiskEncoding() { return impl.getDiskEncoding(); }
    public void setDiskEncoding(String encoding) { impl.setDiskEncoding(encoding); }
    public String getWireEncoding() { return impl.getWireEncoding(); }
    public void setWireEncoding(String encoding) { impl.setWireEncoding(encoding); }
    public String getPortAddress() { return impl.getPortAddress(); }
    public void setPortAddress(String portAddress) { impl.setPortAddress(portAddress); }
    public void setProxyAuthentication(String proxyUsername, String proxyPassword) { impl.setProxyAuthentication(proxyUsername, proxyPassword); }
    public String getProxyUsername() { return impl.getProxyUsername(); }
    public String getProxyPassword() { return impl.getProxyPassword(); }
    public String getProxyHostname() { return impl.getProxyHostname(); }
    public int getProxyPort() { return impl.getProxyPort(); }
    public String getProxyType() { return impl.getProxyType(); }
    public void setProxyHost(String hostname, int port) { impl.setProxyHost(hostname, port); }
    public void setProxyType(String type) { impl.setProxyType(type); }
    public void clearProxySettings() { impl.clearProxySettings(); }
    public void readResponse() throws FtpException { impl.readResponse(); }
    /**
     * Applied to each data socket only when above zero.
     */
    public void setSendBufferSize(int size) { impl.setSendBufferSize(size); }
    public void setReceiveBufferSize(int size) { impl.setReceiveBufferSize(size); }
}
