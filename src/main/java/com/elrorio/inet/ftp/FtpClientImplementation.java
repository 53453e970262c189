/*
 * Speaks FTP over one control socket, keeping the last reply's code and full text in fields that
 * most methods read right after sending a command. Commands go through issueCommand, which writes
 * one line and reads one reply, possibly multi-line; issueCommandCheck adds a failure on codes of
 * 400 and up. Each transfer opens a fresh data socket in openData, passive through PASV or EPSV or
 * active through PORT or EPRT, after an optional REST. It moves the bytes, then finishData closes
 * the socket and reads the completion reply. Public methods are synchronized on the engine, so
 * each one's command and reply exchange runs with the lock held.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.util.Proxy;
import com.elrorio.inet.util.ServerSocketUtil;

import java.io.BufferedReader;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 * The FTP protocol (RFC 959, with RFC 2428 EPSV/EPRT and RFC 3659 SIZE, MDTM, REST and MLSx)
 * over a control connection and a data connection per transfer, passive or active.
 */
public class FtpClientImplementation extends FtpImplementation {

    private Socket control;
    private BufferedReader reader;
    private Writer writer;
    /**
     * Code and text of the last reply read; the text joins every line of a multi-line reply with
     * newlines.
     */
    private int responseCode;
    private String response;

    /**
     * Kept while disconnected; login sends it as TYPE.
     */
    private int transferMode = Ftp.ASCII;
    private boolean passive = true;
    private boolean useEPSV;
    private boolean useEPRT;
    /**
     * True by default: getFileSize throws rather than returning -1.
     */
    private boolean errorOnSizeCommand = true;
    /**
     * True by default: the passive data socket is connected before the transfer command is sent.
     */
    private boolean connectBeforeCommand = true;
    private boolean compression;
    /**
     * Active-mode listener: this fixed port, or the range below when dataPortStart is above zero.
     */
    private int dataPort;
    private int dataPortStart;
    private int dataPortEnd;
    /**
     * Data socket buffer sizes; zero or less leaves the system default.
     */
    private int sendBufferSize;
    private int receiveBufferSize;

    public synchronized void connect() throws FtpException {
        try {
            // A port of zero or less means the default FTP port.
            control = open(host, port > 0 ? port : DEFAULT_FTP_PORT);
            control.setSoTimeout(timeout);
            control.setKeepAlive(keepAlive);
            if (linger >= 0) {
                control.setSoLinger(true, linger);
            }
            reader = new BufferedReader(getInputStreamReader(control.getInputStream()));
            writer = getOutputStreamWriter(control.getOutputStream());
            // The server speaks first, so its greeting is read before any command, and a code of
            // 400 or more fails the connect.
            readResponse();
            check();
        } catch (FtpException e) {
            // Closes whatever was opened so a failed connect leaves the engine disconnected; an
            // FtpException is rethrown unchanged, other exceptions are wrapped.
            disconnect();
            throw e;
        } catch (Exception e) {
            disconnect();
            throw new FtpException(e.toString(), e);
        }
    }

    /** A socket to the host, through the proxy when one is set. */
    private Socket open(String toHost, int toPort) throws IOException {
        return Proxy.open(toHost, toPort, timeout, proxyType, proxyHostname, proxyPort, proxyUsername, proxyPassword);
    }

    /** SFTP needs an SSH connection, which this FTP engine does not have. */
    public void connect(boolean isHostKeyAccepted) throws FtpException {
        throw new FtpException("SFTP is not supported by the FTP engine");
    }

    public void changePassword(String oldPassword, String newPassword) throws FtpException {
        throw new FtpException("changing the password needs SFTP, which the FTP engine does not support");
    }

    public synchronized void login() throws FtpException {
        // A reply of 331 asks for PASS, and a reply of 332, after USER or PASS, asks for ACCT; any
        // other code goes straight to the check.
        issueCommand("USER " + user);
        if (responseCode == 331) {
            issueCommand("PASS " + password);
        }
        if (responseCode == 332) {
            issueCommand("ACCT " + account);
        }
        check();
        // Sends the stored mode, since setTransferMode before connect only stored it.
        setTransferMode(transferMode);
    }

    public synchronized void disconnect() {
        if (control == null) {
            return;
        }
        try {
            if (!control.isClosed()) {
                // A QUIT failure is only logged, so the socket is still closed below.
                issueCommand("QUIT");
            }
        } catch (FtpException e) {
            debugPrint(e.toString());
        }
        try {
            control.close();
        } catch (IOException e) {
            debugPrint(e.toString());
        }
        // Clearing the socket makes isConnected false and makes issueCommand refuse until connect
        // runs again.
        control = null;
    }

    public synchronized boolean isConnected() {
        return control != null && control.isConnected() && !control.isClosed();
    }

    public synchronized String issueCommand(String cmd) throws FtpException {
        if (control == null) {
            throw new FtpException("not connected");
        }
        // The password never reaches the debug output.
        debugPrint(cmd.startsWith("PASS ") ? "PASS ****" : cmd);
        try {
            // FTP command lines end with CR LF.
            writer.write(cmd + "\r\n");
            writer.flush();
        } catch (IOException e) {
            throw new FtpException(e.toString(), e);
        }
        // No code check here: login, REST and RNFR handling branch on responseCode themselves.
        readResponse();
        return response;
    }

    public synchronized String issueCommandCheck(String cmd) throws FtpException {
        issueCommand(cmd);
        check();
        return response;
    }

    private void check() throws FtpException {
        // 4xx and 5xx fail while 1xx, 2xx and 3xx pass, so a caller that needs an exact code tests
        // it itself.
        if (responseCode >= 400) {
            throw new FtpException(response);
        }
    }

    /** Reads one reply, all lines of a multi-line reply included. */
    public synchronized void readResponse() throws FtpException {
        try {
            String line = reader.readLine();
            // A line too short for a three-digit code counts as a closed connection.
            if (line == null || line.length() < 3) {
                throw new FtpException("the server closed the connection");
            }
            StringBuilder text = new StringBuilder(line);
            String code = line.substring(0, 3);
            // A hyphen after the code opens a multi-line reply that ends at a line with the same
            // code followed by a space or nothing, as in 211-Features: … 211 End.
            if (line.length() > 3 && line.charAt(3) == '-') {
                do {
                    line = reader.readLine();
                    if (line == null) {
                        throw new FtpException("the server closed the connection");
                    }
                    text.append('\n').append(line);
                } while (!(line.startsWith(code) && (line.length() == 3 || line.charAt(3) == ' ')));
            }
            // A non-numeric code fails here, after all lines are read.
            responseCode = Integer.parseInt(code);
            response = text.toString();
            debugPrint(response);
        } catch (IOException e) {
            throw new FtpException(e.toString(), e);
        } catch (NumberFormatException e) {
            throw new FtpException("not an FTP reply: " + response, e);
        }
    }

    public synchronized int getResponseCode() {
        return responseCode;
    }

    /** The text of the last reply after its code. */
    private String replyText() {
        // 215 UNIX Type: L8 gives UNIX Type: L8; the code and the character after it are cut off.
        return response.length() > 4 ? response.substring(4).trim() : "";
    }

    public synchronized Vector getFeatures() throws FtpException {
        issueCommandCheck("FEAT");
        Vector<String> features = new Vector<String>();
        String[] lines = response.split("\n");
        // Skips the first and last lines, the 211- header and the closing 211 line, so a one-line
        // reply gives an empty list.
        for (int i = 1; i < lines.length - 1; i++) {
            if (lines[i].trim().length() > 0) {
                features.add(lines[i].trim());
            }
        }
        return features;
    }

    public synchronized boolean isFeatureSupported(String feature) {
        try {
            for (Object f : getFeatures()) {
                // A case-insensitive prefix match, so MLST matches a line such as MLST
                // type*;size*;.
                if (((String) f).toUpperCase().startsWith(feature.toUpperCase())) {
                    return true;
                }
            }
        } catch (FtpException e) {
            debugPrint(e.toString());
        }
        return false;
    }

    public synchronized String getSystemType() throws FtpException {
        issueCommandCheck("SYST");
        return replyText();
    }

    public synchronized String noop() throws FtpException {
        return issueCommandCheck("NOOP");
    }

    // ---- data connections

    /** Opens the data connection for the command and sends it; the reply must be preliminary. */
    private Socket openData(String command, long restart) throws FtpException {
        // REST goes before the transfer command and must be answered with 350, or the transfer is
        // not started.
        if (restart > 0) {
            issueCommand("REST " + restart);
            if (responseCode != 350) {
                throw new FtpException(response);
            }
        }
        try {
            Socket data;
            if (passive) {
                InetSocketAddress address = passiveAddress();
                // Passive: the address is asked for first, and the setting decides whether the
                // socket connects before or after the transfer command.
                if (connectBeforeCommand) {
                    data = open(address.getHostString(), address.getPort());
                    issueCommandCheck(command);
                } else {
                    issueCommandCheck(command);
                    data = open(address.getHostString(), address.getPort());
                }
                configure(data);
            } else {
                // Active: a listener on a port from the range, or on dataPort, where zero lets the
                // system choose a free port.
                ServerSocket listener = dataPortStart > 0
                        ? ServerSocketUtil.createServerSocket(dataPortStart, dataPortEnd > 0 ? dataPortEnd : 65535)
                        : new ServerSocket(dataPort);
                try {
                    // A set port address replaces the control socket's local address.
                    String address = portAddress != null ? portAddress : control.getLocalAddress().getHostAddress();
                    int p = listener.getLocalPort();
                    if (useEPRT) {
                        // The first EPRT field is the family: 2 when the address has a colon, as
                        // IPv6 literals do, else 1.
                        issueCommandCheck("EPRT |" + (address.indexOf(':') >= 0 ? 2 : 1) + "|" + address + "|" + p + "|");
                    } else {
                        issueCommandCheck("PORT " + address.replace('.', ',') + "," + (p >> 8) + "," + (p & 0xFF));
                    }
                    issueCommandCheck(command);
                    // accept waits at most the timeout for the server to connect back.
                    listener.setSoTimeout(timeout);
                    data = listener.accept();
                    configure(data);
                } finally {
                    // Each listener serves one data connection and is closed after accept or on
                    // failure.
                    listener.close();
                }
            }
            // Codes of 400 and up have already thrown; a 2xx or 3xx reply means no transfer began,
            // so the socket is closed.
            if (responseCode >= 300) {
                data.close();
                throw new FtpException(response);
            }
            return data;
        } catch (FtpException e) {
            throw e;
        } catch (Exception e) {
            throw new FtpException(e.toString(), e);
        }
    }

    private InetSocketAddress passiveAddress() throws FtpException {
        if (useEPSV) {
            issueCommandCheck("EPSV");
            // The EPSV reply holds (|||port|); splitting on | gives three empty fields and then
            // the port, so (|||6446|) gives 6446.
            String[] fields = response.substring(response.indexOf('(') + 1, response.lastIndexOf(')')).split("\\|");
            return new InetSocketAddress(control.getInetAddress(), Integer.parseInt(fields[3]));
        }
        issueCommandCheck("PASV");
        String numbers = response.substring(response.indexOf('(') + 1, response.lastIndexOf(')'));
        String[] n = numbers.split(",");
        // The PASV reply holds (h1,h2,h3,h4,p1,p2): address h1.h2.h3.h4 and port p1 * 256 + p2, so
        // (10,0,0,2,19,137) gives port 5001.
        String address = n[0].trim() + "." + n[1] + "." + n[2] + "." + n[3];
        return new InetSocketAddress(address, Integer.parseInt(n[4].trim()) * 256 + Integer.parseInt(n[5].trim()));
    }

    private void configure(Socket data) throws IOException {
        // The read timeout also covers the data socket; buffer sizes are set only when above zero.
        data.setSoTimeout(timeout);
        if (sendBufferSize > 0) {
            data.setSendBufferSize(sendBufferSize);
        }
        if (receiveBufferSize > 0) {
            data.setReceiveBufferSize(receiveBufferSize);
        }
    }

    /** Closes the data connection and reads the completion reply. */
    private void finishData(Socket data) throws FtpException {
        try {
            // The socket is closed first because for an upload that marks the end of the file, and
            // the server sends the completion reply after the data connection ends; a close error
            // is only logged, so the reply is still read.
            data.close();
        } catch (IOException e) {
            debugPrint(e.toString());
        }
        // Reads the completion reply that follows the preliminary one; a code of 400 or more
        // throws.
        readResponse();
        check();
    }

    private long copy(InputStream in, OutputStream out, long bytes) throws IOException, FtpException {
        byte[] buffer = new byte[blockSize];
        long total = 0;
        int n;
        // A negative byte count copies until read returns zero or the stream ends; otherwise each
        // read is capped at what remains, so a 4096-byte block and 10000 bytes read 4096, 4096,
        // then 1808.
        while ((bytes < 0 || total < bytes)
                && (n = in.read(buffer, 0, bytes < 0 ? buffer.length : (int) Math.min(buffer.length, bytes - total))) > 0) {
            // The flag is checked once per block, after the read and before its bytes are written.
            if (interrupted) {
                throw new FtpException("interrupted");
            }
            out.write(buffer, 0, n);
            total += n;
        }
        // out is flushed but not closed; the caller owns it.
        out.flush();
        return total;
    }

    private String transferUpload(InputStream in, String command, long bytes) throws FtpException {
        Socket data = openData(command, 0);
        // Kept because finishData overwrites response with the completion reply.
        String preliminary = response;
        try {
            copy(in, data.getOutputStream(), bytes);
        } catch (IOException e) {
            throw new FtpException(e.toString(), e);
        } finally {
            // Runs even when copying fails, so the completion reply is read and the control
            // connection stays in step with the server.
            finishData(data);
        }
        return preliminary;
    }

    public String upload(final InputStream in, final String remoteFile, final boolean append, final long startPos,
                         final long bytes, boolean wait) throws FtpException {
        if (!wait) {
            // With wait false, the same upload runs with wait true on a new thread and this call
            // returns null without waiting; failures there only reach the debug output.
            Thread t = new Thread(new Runnable() {
                public void run() {
                    try {
                        upload(in, remoteFile, append, startPos, bytes, true);
                    } catch (FtpException e) {
                        debugPrint(e.toString());
                    }
                }
            });
            t.start();
            return null;
        }
        // The lock covers REST and the whole transfer, so no other command runs between them.
        synchronized (this) {
            if (startPos > 0) {
                skip(in, startPos);
                // REST with the start position must answer 350; openData then gets 0, so REST is
                // not sent twice.
                issueCommand("REST " + startPos);
                if (responseCode != 350) {
                    throw new FtpException(response);
                }
            }
            transferUpload(in, (append ? "APPE " : "STOR ") + remoteFile, bytes);
            // The completion reply left by finishData.
            return response;
        }
    }

    public synchronized String uploadUnique(InputStream in, String prefix) throws FtpException {
        String preliminary = transferUpload(in, prefix != null ? "STOU " + prefix : "STOU", -1);
        // the name comes in the 150 reply ("FILE: name") or in the completion reply
        for (String reply : new String[] {preliminary, response}) {
            int i = reply.indexOf("FILE:");
            if (i >= 0) {
                return reply.substring(i + 5).trim();
            }
        }
        // Neither reply had FILE:, so the completion reply's text after its code is used.
        return replyText();
    }

    public synchronized void download(OutputStream out, String remoteFile, long startPos) throws FtpException {
        Socket data = openData("RETR " + remoteFile, startPos);
        try {
            // -1 copies until the server closes the data connection.
            copy(data.getInputStream(), out, -1);
        } catch (IOException e) {
            throw new FtpException(e.toString(), e);
        } finally {
            finishData(data);
        }
    }

    public synchronized InputStream getInputStream(String remoteFile, long startPos) throws FtpException {
        final Socket data = openData("RETR " + remoteFile, startPos);
        try {
            // The lock is released on return while the transfer is still open; closing the stream
            // reads the completion reply, so it must be closed before the next command.
            return new FilterInputStream(data.getInputStream()) {
                @Override
                public void close() throws IOException {
                    finishStream(data);
                }
            };
        } catch (IOException e) {
            // The transfer is still finished, so its reply is read from the control connection.
            finishData(data);
            throw new FtpException(e.toString(), e);
        }
    }

    public synchronized OutputStream getOutputStream(String remoteFile, boolean append, long offset) throws FtpException {
        final Socket data = openData((append ? "APPE " : "STOR ") + remoteFile, offset);
        try {
            return new FilterOutputStream(data.getOutputStream()) {
                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    // Writes the array in one call; FilterOutputStream's inherited version writes
                    // one byte at a time.
                    out.write(b, off, len);
                }

                @Override
                public void close() throws IOException {
                    // Flushes first, so all data is sent before the socket closes and the
                    // completion reply is read.
                    flush();
                    finishStream(data);
                }
            };
        } catch (IOException e) {
            finishData(data);
            throw new FtpException(e.toString(), e);
        }
    }

    private void finishStream(Socket data) throws IOException {
        try {
            finishData(data);
        } catch (FtpException e) {
            // close may throw only IOException, so an FTP error from the completion reply is
            // rewrapped.
            throw new IOException(e.getMessage(), e);
        }
    }

    private Vector<String> readLines(String command) throws FtpException {
        Socket data = openData(command, 0);
        Vector<String> lines = new Vector<String>();
        try {
            // Decoded with the same reader conversion as the control connection; lines are
            // collected until the server closes the data socket.
            BufferedReader in = new BufferedReader(getInputStreamReader(data.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
            throw new FtpException(e.toString(), e);
        } finally {
            finishData(data);
        }
        return lines;
    }

    private static String withArgument(String command, String argument) {
        // A null or empty argument gives the bare command; LIST with -l gives LIST -l.
        return argument != null && argument.length() > 0 ? command + " " + argument : command;
    }

    // ---- listings

    /** LIST, parsed as a DOS listing, or as a Unix listing when the first line does not start with a digit. */
    public synchronized Vector getDirListing(String options) throws FtpException {
        StringBuilder text = new StringBuilder();
        // The lines are joined back into one text so NTParser can read them through a reader.
        for (String line : readLines(withArgument("LIST", options))) {
            text.append(line).append('\n');
        }
        Vector<Object> files = new Vector<Object>();
        try {
            Enumeration entries = new NTParser().parse(new BufferedReader(new StringReader(text.toString())));
            while (entries.hasMoreElements()) {
                files.add(entries.nextElement());
            }
        } catch (IOException e) {
            throw new FtpException(e.toString(), e);
        }
        return files;
    }

    public synchronized Vector getNameListing(String options) throws FtpException {
        return readLines(withArgument("NLST", options));
    }

    public synchronized FtpFile getMachineFileListing(String filename) throws FtpException {
        issueCommandCheck(withArgument("MLST", filename));
        for (String line : response.split("\n")) {
            // In an MLST reply the entry is the line indented by one space, between the first and
            // last lines.
            if (line.startsWith(" ")) {
                return parseMachineEntry(line.substring(1));
            }
        }
        throw new FtpException(response);
    }

    public synchronized Vector getMachineDirListing(String dirname) throws FtpException {
        return getMachineDirListing(dirname, null);
    }

    public synchronized Vector getMachineDirListing(String dirname, String options) throws FtpException {
        Vector<FtpFile> files = new Vector<FtpFile>();
        // Options come before the directory name: -a and pub give MLSD -a pub, and either may be
        // null.
        for (String line : readLines(withArgument(withArgument("MLSD", options), dirname))) {
            files.add(parseMachineEntry(line));
        }
        return files;
    }

    /** Reads the time of an MLSx entry from its modify fact, UTC (RFC 3659); a fraction of a second is left out. */
    private static final FtpFileParser MACHINE_TIME = new FtpFileParser() {
        // Only the date methods are meant for use; parse always throws.
        public Enumeration parse(BufferedReader reader) {
            throw new UnsupportedOperationException();
        }

        public Date getDateTime(FtpFile file) throws ParseException {
            // Joins the date and time that parseMachineEntry split back into one yyyyMMddHHmmss
            // string; the time zone and locale are ignored because MLSx times are UTC.
            return getFileDate(file.getDate() + file.getTime());
        }

        public Date getDateTime(FtpFile file, TimeZone timeZone, Locale locale) throws ParseException {
            return getDateTime(file);
        }

        public Date getFileDate(String text) throws ParseException {
            // A new SimpleDateFormat per call, since instances of that class must not be shared
            // between threads without locking.
            return timeFormat().parse(text);
        }
    };

    /** An MLSx line: facts separated by ';', a space, then the name. */
    private FtpFile parseMachineEntry(String line) {
        // The name starts after the first space; with no space the whole line is the name and
        // there are no facts.
        int space = line.indexOf(' ');
        FtpFile file = new FtpFile(line.substring(space + 1), line, MACHINE_TIME);
        for (String fact : line.substring(0, Math.max(space, 0)).split(";")) {
            int eq = fact.indexOf('=');
            if (eq < 0) {
                continue;
            }
            // Fact names compare case-insensitively.
            String name = fact.substring(0, eq).toLowerCase();
            String value = fact.substring(eq + 1);
            if (name.equals("type")) {
                // Any type ending in dir, such as dir, cdir or pdir, marks a directory.
                file.setDirectory(value.toLowerCase().endsWith("dir"));
            } else if (name.equals("size")) {
                file.setFilesize(value);
            } else if (name.equals("modify") && value.length() >= 14) {
                file.setDate(value.substring(0, 8));
                file.setTime(value.substring(8));
            }
        }
        return file;
    }

    // ---- files and directories

    public synchronized long getFileSize(String filename) throws FtpException {
        issueCommand("SIZE " + filename);
        // Only 213 counts as success.
        if (responseCode != 213) {
            if (errorOnSizeCommand) {
                throw new FtpException(response);
            }
            return -1;
        }
        // The text after the code is the size in bytes; a non-number throws NumberFormatException.
        return Long.parseLong(replyText());
    }

    private static SimpleDateFormat timeFormat() {
        // Fourteen digits from year to second, in GMT, the form MDTM, MFMT, MFCT and MLSx use.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    public synchronized Date getFileTimeStamp(String filename) throws FtpException {
        issueCommandCheck("MDTM " + filename);
        try {
            // Parsing stops at the end of the pattern, so a trailing fraction of a second is
            // ignored.
            return timeFormat().parse(replyText());
        } catch (ParseException e) {
            throw new FtpException(response, e);
        }
    }

    public synchronized void setFileCreationTime(String filename, Date creationTime) throws FtpException {
        // The time goes first and then the file name, and MFMT below takes the same order.
        issueCommandCheck("MFCT " + timeFormat().format(creationTime) + " " + filename);
    }

    public synchronized void setFileModificationTime(String filename, Date modifiedTime) throws FtpException {
        issueCommandCheck("MFMT " + timeFormat().format(modifiedTime) + " " + filename);
    }

    public synchronized void deleteFile(String filename) throws FtpException {
        issueCommandCheck("DELE " + filename);
    }

    public synchronized void renameFile(String filename, String newFilename) throws FtpException {
        issueCommand("RNFR " + filename);
        // RNFR must be answered with 350 before RNTO may follow.
        if (responseCode != 350) {
            throw new FtpException(response);
        }
        issueCommandCheck("RNTO " + newFilename);
        // The event carries the directory from a fresh PWD; if that PWD fails, this throws even
        // though the rename is done.
        fireEvent(new FtpRenameFileEvent(ftp, filename, newFilename, getDir()));
    }

    public synchronized String getDir() throws FtpException {
        issueCommandCheck("PWD");
        int first = response.indexOf('"');
        int last = response.lastIndexOf('"');
        // The path sits between the first and last double quote, with inner quotes doubled: 257
        // "/a""b" is current gives /a"b; with no quotes the reply text is used.
        return first >= 0 && last > first ? response.substring(first + 1, last).replace("\"\"", "\"") : replyText();
    }

    public synchronized void setDir(String dir) throws FtpException {
        issueCommandCheck("CWD " + dir);
    }

    public synchronized void dirUp() throws FtpException {
        issueCommandCheck("CDUP");
    }

    public synchronized void makeDir(String dir) throws FtpException {
        issueCommandCheck("MKD " + dir);
    }

    public synchronized void deleteDir(String dir, boolean force) throws FtpException {
        if (force) {
            deleteDirRecursive(dir);
        } else {
            issueCommandCheck("RMD " + dir);
        }
    }

    // ---- settings

    public synchronized int getTransferMode() {
        return transferMode;
    }

    /** Ftp.ASCII or Ftp.BINARY; sent as TYPE A or TYPE I when connected. */
    public synchronized void setTransferMode(int mode) throws FtpException {
        transferMode = mode;
        // While disconnected the mode is only stored and login sends it; any value other than
        // BINARY selects TYPE A.
        if (isConnected()) {
            issueCommandCheck(mode == Ftp.BINARY ? "TYPE I" : "TYPE A");
        }
    }

    public synchronized boolean isPassive() {
        return passive;
    }

    public synchronized void setPassive(boolean passive) {
        this.passive = passive;
    }

    /** The address sent in PORT/EPRT instead of the local one, for active mode behind NAT: the PORT address. */
    public synchronized void setNATAddress(String address) throws FtpException {
        if (address != null) {
            try {
                // Resolved once, here, to an address literal so PORT and EPRT send numbers; null
                // clears it, so the control socket's local address is used.
                address = InetAddress.getByName(address).getHostAddress();
            } catch (IOException e) {
                throw new FtpException(e.toString(), e);
            }
        }
        portAddress = address;
    }

    public synchronized String getNATAddress() {
        return portAddress;
    }

    public synchronized void setCompression(boolean enableCompression) {
        compression = enableCompression;
    }

    public synchronized boolean getCompression() {
        return compression;
    }

    public synchronized void setUseEPSV(boolean useEPSV) {
        this.useEPSV = useEPSV;
    }

    public synchronized boolean getUseEPSV() {
        return useEPSV;
    }

    public synchronized void setUseEPRT(boolean useEPRT) {
        this.useEPRT = useEPRT;
    }

    public synchronized boolean getUseEPRT() {
        return useEPRT;
    }

    public synchronized void setErrorOnSizeCommand(boolean flag) {
        errorOnSizeCommand = flag;
    }

    public synchronized boolean getErrorOnSizeCommand() {
        return errorOnSizeCommand;
    }

    public synchronized void setDataPort(int port) {
        dataPort = port;
    }

    public synchronized int getDataPort() {
        return dataPort;
    }

    public synchronized void setConnectBeforeCommand(boolean connected) {
        connectBeforeCommand = connected;
    }

    public synchronized boolean getConnectBeforeCommand() {
        return connectBeforeCommand;
    }

    public synchronized int getDataPortStart() {
        return dataPortStart;
    }

    public synchronized int getDataPortEnd() {
        return dataPortEnd;
    }

    public synchronized void setDataPortStart(int port) {
        dataPortStart = port;
    }

    public synchronized void setDataPortEnd(int port) {
        dataPortEnd = port;
    }

    public synchronized void setSendBufferSize(int size) {
        sendBufferSize = size;
    }

    public synchronized void setReceiveBufferSize(int size) {
        receiveBufferSize = size;
    }
}
