/*
 * Implements a file system over an SFTP connection: each operation builds a request packet, sends
 * it and reads exactly one reply through sendRequest, then checks the reply's type and status code
 * before returning a handle, data, names or attributes. Construction opens the packet reader and
 * writer over the connection's streams, registers the reply types the reader may parse, then runs
 * the INIT/VERSION handshake and closes the connection if anything fails. The reader, writer,
 * connection and charset are shared by every call, and sendRequest and close are synchronized so
 * one thread's request and reply are not interleaved with another's.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.file.JAcl;
import com.elrorio.inet.file.JFile;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.file.JFileSystem;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SftpName;
import com.elrorio.inet.sftp.packets.SshFxpAttrs;
import com.elrorio.inet.sftp.packets.SshFxpClose;
import com.elrorio.inet.sftp.packets.SshFxpData;
import com.elrorio.inet.sftp.packets.SshFxpFsetstat;
import com.elrorio.inet.sftp.packets.SshFxpFstat;
import com.elrorio.inet.sftp.packets.SshFxpHandle;
import com.elrorio.inet.sftp.packets.SshFxpInit;
import com.elrorio.inet.sftp.packets.SshFxpLstat;
import com.elrorio.inet.sftp.packets.SshFxpMkdir;
import com.elrorio.inet.sftp.packets.SshFxpName;
import com.elrorio.inet.sftp.packets.SshFxpOpen;
import com.elrorio.inet.sftp.packets.SshFxpOpendir;
import com.elrorio.inet.sftp.packets.SshFxpRead;
import com.elrorio.inet.sftp.packets.SshFxpReaddir;
import com.elrorio.inet.sftp.packets.SshFxpRealpath;
import com.elrorio.inet.sftp.packets.SshFxpRemove;
import com.elrorio.inet.sftp.packets.SshFxpRmdir;
import com.elrorio.inet.sftp.packets.SshFxpSetstat;
import com.elrorio.inet.sftp.packets.SshFxpStat;
import com.elrorio.inet.sftp.packets.SshFxpStatus;
import com.elrorio.inet.sftp.packets.SshFxpVersion;
import com.elrorio.inet.sftp.packets.SshFxpWrite;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Flags;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SftpClient implements JFileSystem {

  /**
   * Signature that create looks up reflectively, so any class passed to create must declare a
   * public constructor taking exactly a Connection and an SftpConfiguration.
   */
  private static final Class[] constructorParameterTypes = new Class[]{Connection.class, SftpConfiguration.class};
  /**
   * Version number sent in INIT by the public constructor; assertCompatibleVersion accepts only a
   * server reply carrying the same number.
   */
  public static final int VERSION = 0x01;
  /**
   * Message texts and the default charset, computed once at class load through decode; index 4
   * seeds charset and the others are used in exception and log messages.
   */
  private static final String[] encodedStrings = new String[]{decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")};

  protected int version = 0;
  protected Connection connection = null;
  protected PacketReader reader = null;
  protected PacketWriter writer = null;
  /**
   * Filled from the VERSION reply's extensions once the version is accepted; values are byte
   * arrays, as getExtension casts them, and the map is synchronized because extension lookups do
   * not take the client lock.
   */
  protected Map serverExtensions = Collections.synchronizedMap(new HashMap());
  private String charset = encodedStrings[4];
  protected final SftpConfiguration.SftpLogger logger;

  /**
   * The connection is closed on every failure path so the caller is not left holding an open one.
   * An InvocationTargetException is unwrapped so the constructor's own error surfaces;
   * BadVersionException is rethrown unchanged so callers can tell a version mismatch apart, and
   * everything else is wrapped. The Throwable branch covers lookup failures such as a missing
   * public constructor or a class that is not an SftpClient.
   */
  public static SftpClient create(Class fileSystemClass, Connection connection, SftpConfiguration configuration) throws SftpException {
    try {
      return (SftpClient) fileSystemClass
              .getConstructor(constructorParameterTypes)
              .newInstance(new Object[]{connection, configuration});
    } catch (InvocationTargetException e) {
      connection.close();
      Throwable targetException = e.getTargetException();
      if (targetException instanceof BadVersionException) {
        throw (BadVersionException) targetException;
      }
      throw SftpException.wrap(targetException);
    } catch (Throwable t) {
      connection.close();
      throw SftpException.wrap(t);
    }
  }

  /**
   * Order matters: setupReader must run before initProtocol, because the VERSION reply can be
   * parsed only once its type is registered. The protected constructor does neither, so a subclass
   * using it must call both itself.
   */
  public SftpClient(Connection connection, SftpConfiguration configuration) throws IOException {
    this(VERSION, connection, configuration);
    setupReader();
    initProtocol();
  }

  /**
   * Only wires the streams and the logger; no packet is exchanged here, and a null configuration
   * fails when createLogger is called.
   */
  protected SftpClient(int version, Connection connection, SftpConfiguration configuration) throws IOException {
    Flags.checkNotNull(connection);

    this.version = version;
    this.connection = connection;
    this.reader = new PacketReader(this.connection.getInputStream());
    this.writer = new PacketWriter(this.connection.getOutputStream());
    logger = configuration.createLogger();
    logger.started();
  }

  // Registers the server response packet types by their SFTP type codes.
  protected void setupReader() {
    registerPacket(SshFxpAttrs.TYPE, SshFxpAttrs.class);
    registerPacket(SshFxpData.TYPE, SshFxpData.class);
    registerPacket(SshFxpHandle.TYPE, SshFxpHandle.class);
    registerPacket(SshFxpName.TYPE, SshFxpName.class);
    registerPacket(SshFxpStatus.TYPE, SshFxpStatus.class);
    registerPacket(SshFxpVersion.TYPE, SshFxpVersion.class);
  }

  public void registerPacket(int packetCode, Class packetClass) {
    reader.registerPacket(packetCode, packetClass);
  }

  public void unregisterPacket(int packetCode) {
    reader.unregisterPacket(packetCode);
  }

  public boolean knowsPacket(int packetCode) {
    return reader.knowsPacket(packetCode);
  }

  /**
   * Any reply other than VERSION closes the client and throws; a mismatched version closes it
   * inside assertCompatibleVersion, so extensions are stored only after the version is accepted.
   */
  protected void initProtocol() throws SftpException {
    SshFxpInit init = new SshFxpInit(version);
    SftpPacket response = sendRequest(init);
    if (!(response instanceof SshFxpVersion)) {
      close();
      throw new RequestException(encodedStrings[3], init, response);
    }
    assertCompatibleVersion(((SshFxpVersion) response).getVersion());
    serverExtensions.putAll(((SshFxpVersion) response).getExtensions());
  }

  protected void assertCompatibleVersion(int serverVersion) throws BadVersionException {
    if (version != serverVersion) {
      close();
      throw new BadVersionException(version, serverVersion);
    }
  }

  @Override
  protected void finalize() throws Throwable {
    if (!isClosed()) {
      close();
    }
    super.finalize();
  }

  /**
   * Safe to call twice, because the closed state is read from the connection: once the connection
   * is closed, later calls return before touching the reader, writer or logger again.
   */
  public synchronized void close() {
    if (isClosed()) {
      return;
    }
    reader.close();
    writer.close();
    connection.close();
    logger.closed();
  }

  public synchronized boolean isClosed() {
    return connection.isClosed();
  }

  public int getVersion() {
    return version;
  }

  public Connection getConnection() {
    return connection;
  }

  public boolean containsExtension(String name) {
    return serverExtensions.containsKey(name);
  }

  public byte[] getExtension(String name) {
    return (byte[]) serverExtensions.get(name);
  }

  /**
   * Decodes with the platform default charset, not the client's charset field.
   */
  public String getStringExtension(String name) {
    byte[] ext = getExtension(name);
    return ext != null ? new String(ext) : null;
  }

  public JFile getFile(String path) {
    Flags.checkNotNull((Object) path);
    return new SftpFile(path, this);
  }

  public JFile getFile(JFile parent, String filename) {
    Flags.checkNotNull(parent);
    Flags.checkNotNull((Object) filename);
    // The parent must be an SftpFile, since the SftpFile constructor takes one and the cast below
    // depends on it.
    Flags.checkArgument((parent instanceof SftpFile), encodedStrings[0]);
    return new SftpFile((SftpFile) parent, filename, this);
  }

  public JFile getFile(JFile parent, String filename, SftpFileAttributes attrs) {
    Flags.checkNotNull(parent);
    Flags.checkNotNull((Object) filename);
    Flags.checkArgument((parent instanceof SftpFile), encodedStrings[0]);
    return new SftpFile((SftpFile) parent, filename, attrs, this);
  }

  /**
   * Synchronized so a send and its following receive form one unit; replies are paired with
   * requests only by this ordering, and the lock also nests with sendStatusRequest.
   */
  public synchronized SftpPacket sendRequest(SftpPacket packet) throws SftpException {
    Flags.checkNotNull(packet);
    sendPacket(packet);
    return receivePacket();
  }

  /**
   * For commands whose only expected reply is a status, such as close, write, mkdir, rmdir and
   * setstat; any non-zero code throws.
   */
  protected synchronized void sendStatusRequest(SftpPacket request) throws SftpException {
    SftpPacket response = sendRequest(request);
    assertStatusOK(request, response);
  }

  /**
   * The packet is logged before writing, so a logged packet may still have failed to go out. A
   * thrown SftpException passes through unchanged, and any other exception is wrapped with the
   * original kept as the cause.
   */
  protected void sendPacket(SftpPacket packet) throws SftpException {
    try {
      logger.packetSent(packet);
      writer.writePacket(packet, charset);
    } catch (Exception ioe) {
      logger.error(encodedStrings[1], ioe);
      if (!(ioe instanceof SftpException)) {
        ioe = new SftpException(ioe.getMessage(), ioe);
      }
      throw (SftpException) ioe;
    }
  }

  /**
   * Only IOException is wrapped here; runtime exceptions from the reader propagate as they are.
   */
  protected SftpPacket receivePacket() throws SftpException {
    try {
      SftpPacket packet = reader.readPacket(charset);
      logger.packetReceived(packet);
      return packet;
    } catch (IOException e) {
      logger.error(encodedStrings[6], e);
      throw new SftpException(e.getMessage(), e);
    }
  }

  public byte[] open(String path, JFileOpenFlags flags, JAcl.Mask acl, SftpFileAttributes attrs) throws SftpException {
    SshFxpOpen request = new SshFxpOpen(path, flags, acl, attrs);

    return open(request);
  }

  /**
   * assertNoError turns any status reply into an exception, even one with code 0, since a
   * successful open must answer with a handle.
   */
  protected byte[] open(SshFxpOpen request) throws SftpException {
    SftpPacket response = sendRequest(request);
    assertNoError(request, response);
    if (!(response instanceof SshFxpHandle)) {
      throw new RequestException(encodedStrings[3], request, response);
    }
    return ((SshFxpHandle) response).getHandle();
  }

  public void close(byte[] handle) throws SftpException {
    SshFxpClose request = new SshFxpClose(handle);
    sendStatusRequest(request);
  }

  /**
   * Returns null when the server answers with status code 1, so callers read at increasing
   * positions until null arrives; any other status code throws inside assertEofReached.
   */
  public byte[] read(byte[] handle, long position, int length) throws SftpException {
    SshFxpRead request = new SshFxpRead(handle, position, length);
    SftpPacket response = sendRequest(request);
    if (response instanceof SshFxpStatus) {
      assertEofReached(request, response);
      return null;
    } else if (response instanceof SshFxpData) {
      return ((SshFxpData) response).getData();
    }
    throw new RequestException(encodedStrings[3], request, response);
  }

  public void write(byte[] handle, long position, byte[] data) throws SftpException {
    SshFxpWrite request = new SshFxpWrite(handle, position, data);
    sendStatusRequest(request);
  }

  /**
   * Only remove maps a RequestException through SftpExceptionFactory together with the path; the
   * other commands let it propagate as it is.
   */
  public void remove(String path) throws SftpException {
    try {
      SshFxpRemove request = new SshFxpRemove(path);
      sendStatusRequest(request);
    } catch (RequestException e) {
      throw SftpExceptionFactory.getException(e, path);
    }
  }

  public void mkdir(String path, SftpFileAttributes attrs) throws SftpException {
    SshFxpMkdir request = new SshFxpMkdir(path, attrs);
    sendStatusRequest(request);
  }

  public void rmdir(String path) throws SftpException {
    SshFxpRmdir request = new SshFxpRmdir(path);
    sendStatusRequest(request);
  }

  public byte[] opendir(String path) throws SftpException {
    SshFxpOpendir request = new SshFxpOpendir(path);
    SftpPacket response = sendRequest(request);
    assertNoError(request, response);
    if (!(response instanceof SshFxpHandle)) {
      throw new RequestException(encodedStrings[3], request, response);
    }
    return ((SshFxpHandle) response).getHandle();
  }

  /**
   * Each call returns the next batch of names, and null marks the end of the listing; the handle
   * from opendir is then released with close(byte[]).
   */
  public SftpName[] readdir(byte[] handle) throws SftpException {
    SshFxpReaddir request = new SshFxpReaddir(handle);
    SftpPacket response = sendRequest(request);
    if (response instanceof SshFxpStatus) {
      assertEofReached(request, response);
      return null;
    } else if (response instanceof SshFxpName) {
      return ((SshFxpName) response).getNames();
    }
    throw new RequestException(encodedStrings[3], request, response);
  }

  public SftpFileAttributes stat(String path) throws SftpException {
    SshFxpStat request = new SshFxpStat(path);
    return getStat(request);
  }

  public SftpFileAttributes lstat(String path) throws SftpException {
    SshFxpLstat request = new SshFxpLstat(path);
    return getStat(request);
  }

  public SftpFileAttributes fstat(byte[] handle) throws SftpException {
    SshFxpFstat request = new SshFxpFstat(handle);
    return getStat(request);
  }

  /**
   * Shared by stat, lstat and fstat, which differ only in the request they build; the success
   * reply must be ATTRS.
   */
  protected SftpFileAttributes getStat(SftpPacket request) throws SftpException {
    SftpPacket response = sendRequest(request);
    assertNoError(request, response);
    if (!(response instanceof SshFxpAttrs)) {
      throw new RequestException(encodedStrings[3], request, response);
    }
    return ((SshFxpAttrs) response).getAttrs();
  }

  public void setStat(String path, SftpFileAttributes attrs) throws SftpException {
    SshFxpSetstat request = new SshFxpSetstat(path, attrs);
    sendStatusRequest(request);
  }

  public void setFstat(byte[] handle, SftpFileAttributes attrs) throws SftpException {
    SshFxpFsetstat request = new SshFxpFsetstat(handle, attrs);
    sendStatusRequest(request);
  }

  /**
   * Only the first returned name is used, decoded with the client's charset; an empty name list
   * raises an SftpException instead of failing on the array index.
   */
  public String realPath(String path) throws SftpException {
    SshFxpRealpath request = new SshFxpRealpath(path);
    SftpPacket response = sendRequest(request);
    assertNoError(request, response);
    if (!(response instanceof SshFxpName)) {
      throw new RequestException(encodedStrings[3], request, response);
    }
    SftpName[] names = ((SshFxpName) response).getNames();
    if (names.length == 0) {
      throw new SftpException(encodedStrings[5]);
    }
    return names[0].getFileName(charset);
  }

  /**
   * Used for requests whose success reply is not a status, so any status reply counts as failure.
   * The message ends with the code, so a status of 2 gives a message ending in "2".
   */
  protected void assertNoError(SftpPacket request, SftpPacket response) throws RequestException {
    if (!(response instanceof SshFxpStatus)) {
      return;
    }
    SshFxpStatus status = (SshFxpStatus) response;
    throw new RequestException(encodedStrings[2] + status.getCode(), request, response);
  }

  /**
   * A non-status reply fails with the unexpected-reply message; a status fails unless its code is
   * 0.
   */
  protected void assertStatusOK(SftpPacket request, SftpPacket response) throws RequestException {
    if (!(response instanceof SshFxpStatus)) {
      throw new RequestException(encodedStrings[3], request, response);
    }
    SshFxpStatus status = (SshFxpStatus) response;
    // status code 0 means success
    if (status.getCode() != 0) {
      throw new RequestException(encodedStrings[2] + status.getCode(), request, response);
    }
  }

  /**
   * Used where a status reply is the normal end of a read or listing: code 1 returns quietly, and
   * any other code, for example 2, throws with that code appended.
   */
  protected void assertEofReached(SftpPacket request, SftpPacket response) throws RequestException {
    if (!(response instanceof SshFxpStatus)) {
      throw new RequestException(encodedStrings[3], request, response);
    }
    int code = ((SshFxpStatus) response).getCode();
    // status code 1 means end of file
    if (code != 1) {
      throw new RequestException(encodedStrings[2] + code, request, response);
    }
  }

  public String getCharset() {
    return charset;
  }

  /**
   * The new charset applies to every packet written or read afterwards and to the names returned
   * by realPath.
   */
  public void setCharset(String charset) {
    Flags.checkString(charset);
    this.charset = charset;
  }

  // XORs each character with a repeating five-value key.
  private static String decode(String s) {
    char[] chars = s.toCharArray();
    for (int i = 0, len = chars.length; i < len; i++) {
      // The key entry is chosen by the index modulo 5, so index 7 uses the same entry as index 2.
      chars[i] ^= (char) (i % 0x05 == 0x00 ? 0x6a : i % 0x05 == 0x01 ? 0x01 : i % 0x05 == 0x02 ? 0x5b : i % 0x05 == 0x03 ? 0x68 : 0x5a);
    }
    return new String(chars).intern();
  }
}
