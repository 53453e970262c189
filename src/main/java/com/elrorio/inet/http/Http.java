/*
 * Sends HTTP requests over a raw socket, opening one connection per request, and wraps whatever
 * follows the status line in an HttpResponse. getResponse takes the instance lock, stores the
 * request in a field and dispatches to doGet, doPost, doHead or the streaming file-upload doPost.
 * Each of these calls connect, writes the request line and message, reads the status line and then
 * the rest up to end of stream or maxDataSize, and disconnects in a finally block. The socket,
 * streams and current request are shared instance fields, so the lock keeps whole requests from
 * interleaving. Listeners receive connected, progress and disconnected events along the way, and
 * most branches take their usual path only while the static HttpRequest.branchFlag is false.
 */
package com.elrorio.inet.http;

import com.elrorio.inet.mime.MimeMessage;
import com.elrorio.inet.util.TimedSocket;
import com.elrorio.inet.util.URLParser;
import com.elrorio.util.ByteBuffer;
import com.elrorio.util.Checks;
import com.elrorio.util.Flags;
import com.elrorio.util.LineReader;
import com.elrorio.util.ResourceUtils;
import com.elrorio.util.Validator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Serializable: configuration, the last request and the lock are serialized, while socket,
 * streams, listeners and debug stream are transient and come back null after deserialization.
 */
public class Http implements Serializable {

    protected static final String CHARSET;
    protected static final byte[] EOL;
    /**
     * Long.MAX_VALUE leaves the read loops bounded only by end of stream.
     */
    protected static final long DEFAULT_MAX_DATA_SIZE = Long.MAX_VALUE;
    protected static final int DEFAULT_PROXY_PORT = 1080;
    protected static final String DEFAULT_PROXY_TYPE;
    protected static final int DEFAULT_BLOCK_SIZE = 1024;

    /**
     * Read timeout in milliseconds for setSoTimeout, also passed to TimedSocket; zero skips
     * setSoTimeout.
     */
    protected int timeout;
    protected transient Set<HttpListener> httpListeners;
    /**
     * The request currently being sent; do* methods, connect and the fire methods all read it, so
     * it must be set before any of them runs.
     */
    protected HttpRequest request;
    protected transient Socket socket;
    protected transient InputStream inputStream;
    protected transient OutputStream outputStream;
    protected boolean debug;
    protected transient PrintStream debugStream;
    /**
     * Chunk size for writing request bodies; the read side uses readBlockSize capped by
     * maxDataSize.
     */
    protected int writeBlockSize;
    protected int readBlockSize;
    /**
     * Checked before each read, so a response can go past it by up to one buffer: with 1500 and
     * reads filling a 1024-byte buffer, the loop stops at 2048.
     */
    protected long maxDataSize;
    protected String proxyHostname;
    protected int proxyPort;
    protected String proxyUsername;
    protected String proxyPassword;
    protected String proxyType;
    /**
     * Held for the whole of getResponse, because concurrent requests would overwrite the shared
     * socket, stream and request fields.
     */
    protected Lock lock;
    /**
     * Messages and protocol strings built once by decode in the static block and looked up by
     * index throughout the class.
     */
    private static final String[] STRINGS;

    static {
        DEFAULT_PROXY_TYPE = decode("");
        CHARSET = decode("");
        String[] table = new String[14];
        table[0] = decode("");
        table[1] = decode("");
        table[2] = decode("");
        table[3] = decode("");
        table[4] = decode("");
        table[5] = decode("");
        table[6] = decode("");
        table[7] = decode("");
        table[8] = decode("");
        table[9] = decode("");
        table[10] = decode("");
        table[11] = decode("");
        table[12] = decode("");
        table[13] = decode("");
        STRINGS = table;
        EOL = new byte[]{13, 10};
    }

    // XORs each character with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 63;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 97;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interned, so equal decoded strings share one instance.
        return new String(chars).intern();
    }

    public Http() {
        // A failed Validator check stops construction with a RuntimeException carrying its
        // message.
        Validator validator = new Validator();
        if (!HttpRequest.branchFlag) {
            if (!validator.isValid()) {
                throw new RuntimeException(validator.getErrorMessage());
            }
            // Copy-on-write set, so the fire methods can iterate while listeners are added or
            // removed from other threads.
            this.httpListeners = new CopyOnWriteArraySet<HttpListener>();
            debugStream = System.out;
            writeBlockSize = DEFAULT_BLOCK_SIZE;
            readBlockSize = DEFAULT_BLOCK_SIZE;
            maxDataSize = DEFAULT_MAX_DATA_SIZE;
            proxyPort = DEFAULT_PROXY_PORT;
            proxyType = DEFAULT_PROXY_TYPE;
            lock = new ReentrantLock();
        }
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        // Negative timeouts are rejected; zero is allowed.
        Checks.checkAtLeast(timeout, 0L, STRINGS[1]);
        this.timeout = timeout;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public PrintStream getDebugStream() {
        return debugStream;
    }

    public void setDebugStream(PrintStream stream) {
        Checks.checkNotNull(stream);
        debugStream = stream;
    }

    public int getWriteBlockSize() {
        return writeBlockSize;
    }

    public void setWriteBlockSize(int writeBlockSize) {
        // Must be positive: with zero the write loop in doPost would never advance.
        Checks.checkGreaterThan(writeBlockSize, 0L, STRINGS[10]);
        this.writeBlockSize = writeBlockSize;
    }

    public int getReadBlockSize() {
        return readBlockSize;
    }

    public void setReadBlockSize(int readBlockSize) {
        // Must be positive, since it sizes the read buffer together with maxDataSize.
        Checks.checkGreaterThan(readBlockSize, 0L, STRINGS[2]);
        this.readBlockSize = readBlockSize;
    }

    public long getMaxDataSize() {
        return maxDataSize;
    }

    public void setMaxDataSize(long maxDataSize) {
        // Unchecked: zero makes each read loop skip everything after the status line, and a
        // negative value makes the buffer allocation throw, which surfaces as HttpException.
        this.maxDataSize = maxDataSize;
    }

    public void setProxyAuthentication(String username, String password) {
        proxyUsername = username;
        proxyPassword = password;
    }

    /**
     * Read by connect on every later request until clearProxySettings resets it.
     */
    public void setProxyHost(String hostname, int port) {
        proxyHostname = hostname;
        proxyPort = port;
    }

    public void setProxyType(String type) {
        proxyType = type;
    }

    /**
     * Restores the proxy defaults set in the constructor, so connect goes direct again unless the
     * request names its own proxy.
     */
    public void clearProxySettings() {
        proxyUsername = null;
        proxyPassword = null;
        proxyHostname = null;
        proxyPort = DEFAULT_PROXY_PORT;
        proxyType = DEFAULT_PROXY_TYPE;
    }

    // the listeners are not serialized: a deserialized client starts with none
    private synchronized Set<HttpListener> listeners() {
        if (httpListeners == null) {
            httpListeners = new CopyOnWriteArraySet<HttpListener>();
        }
        return httpListeners;
    }

    public void addHttpListener(HttpListener listener) {
        // Null listeners are rejected; the set ignores a listener added twice.
        Checks.checkNotNull(listener);
        listeners().add(listener);
    }

    public void removeHttpListener(HttpListener listener) {
        listeners().remove(listener);
    }

    /**
     * Always takes the upload path, whatever the request's method, so a file can be streamed
     * instead of held in memory.
     */
    public HttpResponse getResponse(HttpFileUpload request) throws HttpException {
        Checks.checkNotNull(request);
        // The shared fields are written between lock and unlock, so the stored request is exactly
        // the one being sent.
        lock.lock();
        try {
            this.request = request;

            return doPost(request);
        } finally {
            lock.unlock();
        }
    }

    public HttpResponse getResponse(HttpRequest request) throws HttpException {
        boolean branchFlag = HttpRequest.branchFlag;
        Checks.checkNotNull(request);
        lock.lock();
        try {
            this.request = request;
            // Compares the method exactly (case-sensitive String.equals) with STRINGS[13],
            // STRINGS[11] and STRINGS[12] in turn; a method matching none of them is sent through
            // doGet.
            boolean matches = request.getMethod().equals(STRINGS[13]);
            if (!branchFlag) {
                if (matches) {
                    return doGet();
                }
                matches = request.getMethod().equals(STRINGS[11]);
            }
            if (!branchFlag) {
                if (matches) {
                    return doPost();
                }
                matches = request.getMethod().equals(STRINGS[12]);
            }
            if (matches) {
                return doHead();
            }

            return doGet();
        } finally {
            lock.unlock();
        }
    }

    public HttpResponse getResponseToFile(HttpRequest request, File file) throws HttpException {
            OutputStream os = null;
            // ReentrantLock lets this thread take the lock again inside getResponse without
            // blocking itself.
            lock.lock();
            try {
                HttpResponse response = getResponse(request);
                // The file is opened only after the response has been read, so a failed request
                // leaves it untouched.
                os = new FileOutputStream(file);
                os.write(response.getBodyData());
    
                return response;
            } catch (Exception e) {
                // Any failure, including file errors, reaches the caller as HttpException.
                throw HttpException.wrap(e);
            } finally {
                lock.unlock();
                // The file stream is closed after the lock is released, quietly, so a close error
                // cannot mask the result.
                ResourceUtils.closeQuietly(os);
            }
    }

    protected void connect() throws IOException {
        boolean branchFlag = HttpRequest.branchFlag;
        // The target host and port come from the request URL even when a proxy is used.
        URLParser urlParser = new URLParser(request.getURL());
            String host = urlParser.getHost();
            int port = urlParser.getPort();

            if (!branchFlag) {
                // A URL without a port yields -1 here, which becomes 80.
                if (port == -1) {
                    port = 80;
                }
            }

            String proxyHost = request.getProxyHost();
            if (!branchFlag) {
                // no request-level proxy: connect to the target host, optionally through the configured proxy
                if (proxyHost == null) {
                    if (proxyHostname == null) {
                        socket = TimedSocket.getSocket(host, port, timeout);
                    } else {
                        socket = TimedSocket.getSocket(host, port, timeout, proxyHostname, proxyPort,
                                proxyUsername, proxyPassword, proxyType);
                    }
                    // Zero leaves the socket's read timeout untouched.
                    if (timeout > 0) {
                        socket.setSoTimeout(timeout);
                    }

                    // Streams are captured before firing connected, so listeners see a ready
                    // connection.
                    outputStream = socket.getOutputStream();
                    inputStream = socket.getInputStream();
                    fireHttpConnected();
                    return;
                }
                // A request-level proxy is set: reuse the variable to check whether the configured
                // proxy must also be chained in.
                proxyHost = proxyHostname;
            }

            // connect to the request-level proxy, optionally through the configured proxy
            if (proxyHost == null) {
                // No configured proxy: connect straight to the request's proxy.
                socket = TimedSocket.getSocket(request.getProxyHost(), request.getProxyPort(), timeout);
            }
            if (proxyHost != null || branchFlag) {
                // Configured proxy present: reach the request's proxy through it, with the
                // configured credentials and type.
                socket = TimedSocket.getSocket(request.getProxyHost(), request.getProxyPort(),
                        timeout, proxyHostname, proxyPort, proxyUsername, proxyPassword, proxyType);
            }
            if (!branchFlag) {
                if (timeout > 0) {
                    socket.setSoTimeout(timeout);
                }

                outputStream = socket.getOutputStream();
            }
            inputStream = socket.getInputStream();
            fireHttpConnected();
    }

    protected void disconnect() {
            // Closes only the socket, which also closes its streams; the disconnected event fires
            // even if close fails.
            ResourceUtils.closeQuietly(socket);
            fireHttpDisconnected();
    }

    protected HttpResponse doPost(HttpFileUpload request) throws HttpException {
        boolean branchFlag = HttpRequest.branchFlag;
        // Without streaming the whole message is sent from memory; this.request already holds this
        // upload because getResponse set it.
        if (!request.isStreamingEnabled()) {
            return doPost();
        }
            FileInputStream fis = null;
            try {
                connect();
                // The request line and STRINGS[0] go out first, then the message with the file
                // spliced in.
                String formattedRequest = request.getRequestLine() + STRINGS[0];
                outputStream.write(formattedRequest.getBytes());

                File dataFile = null;
                Enumeration e = request.getParts();
                // The first part that has a body file is chosen; any later file parts are not
                // streamed.
                while (e.hasMoreElements()) {
                    MimeMessage part = (MimeMessage) e.nextElement();
                    File bodyFile = part.getBodyAsFile();
                    if (!branchFlag) {
                        if (bodyFile == null) {
                            continue;
                        }
                        bodyFile = part.getBodyAsFile();
                    }
                    dataFile = bodyFile;
                    break;
                }
                // An upload with no file part fails before any message bytes are written.
                if (dataFile == null) {
                    throw new HttpException(STRINGS[7]);
                }

                // the file is spliced in at its placeholder, on the message's bytes
                ByteBuffer message = new ByteBuffer(request.getMessage());
                // The placeholder is encoded with CHARSET so it matches the message bytes byte for
                // byte.
                byte[] placeholder = STRINGS[3].getBytes(CHARSET);
                int at = message.indexOf(placeholder);
                // Everything after the placeholder is kept for after the file.
                byte[] afterBody = message.getBuffer(at + placeholder.length).toByteArray();

                byte[] bytes = message.getBuffer(0, at).toByteArray();
                outputStream.write(bytes, 0, bytes.length);
                fireHttpProgress(bytes.length, 1);

                // Progress counts cumulative bytes: with 200 bytes before the placeholder, a
                // 20-byte placeholder, an 80-byte tail, a 2500-byte file and 1024-byte blocks,
                // events report 200, 1224, 2248, 2700 and 2780.
                int totalWrittenLength = bytes.length;
                fis = new FileInputStream(dataFile);
                byte[] buffer = new byte[writeBlockSize];
                while (true) {
                    int length = fis.read(buffer, 0, buffer.length);
                    if (length == -1) {
                        // The file is closed and nulled here so the finally block does not close
                        // it again.
                        fis.close();
                        fis = null;
                        outputStream.flush();
                        bytes = afterBody;
                        outputStream.write(bytes, 0, bytes.length);
                        totalWrittenLength += bytes.length;
                        fireHttpProgress(totalWrittenLength, 1);
                        break;
                    }
                    outputStream.write(buffer, 0, length);
                    totalWrittenLength += length;
                    fireHttpProgress(totalWrittenLength, 1);
                    if (branchFlag) {
                        break;
                    }
                }

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                LineReader reader = new LineReader(inputStream);
                String statusLine = reader.readLine();

                int bytesRead;
                debug(STRINGS[4]);
                debug(statusLine);

                // The read buffer is capped by maxDataSize, so a small limit also means small
                // reads.
                buffer = new byte[(int) Math.min(readBlockSize, maxDataSize)];
                long receivedDataSize = 0;
                // Reads until end of stream or until the limit has been reached; progress events
                // with type 0 report received totals.
                while ((receivedDataSize < maxDataSize) && (bytesRead = inputStream.read(buffer)) != -1) {
                    baos.write(buffer, 0, bytesRead);
                    receivedDataSize += bytesRead;
                    fireHttpProgress(receivedDataSize, 0);
                    if (branchFlag) {
                        break;
                    }
                }
                byte[] responseBody = baos.toByteArray();

                debug(STRINGS[6]);
                debug(new String(responseBody));

                HttpResponse httpResponse = new HttpResponse(responseBody);
                // A status line that cannot be parsed throws here and is wrapped as HttpException
                // below.
                httpResponse.setResponseCode(getHttpResponseCode(statusLine));
                httpResponse.setHttpVersion(getHttpVersion(statusLine));
                debug(STRINGS[5]);

                return httpResponse;
            } catch (Exception e) {
                // Unlike the other do* methods, this one also prints the stack trace before
                // wrapping.
                e.printStackTrace();
                throw new HttpException(e.getMessage(), e);
            } finally {
                // The socket closes first, then the file if the write loop did not finish.
                disconnect();
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ioe) {
                        // ignored, the upload has already failed
                    }
                }
            }
    }

    protected HttpResponse doPost() throws HttpException {
        boolean branchFlag = HttpRequest.branchFlag;
            int bytesRead;
            try {
                connect();

                String s = request.getRequestLine() + STRINGS[0];
                outputStream.write(s.getBytes());

                // The whole body is already in memory and is written in writeBlockSize slices.
                byte[] message = request.getMessage();
                int totalNumberOfBytesToWrite = message.length;
                int numberOfBytesWritten = 0;

                // With 2500 bytes and 1024-byte blocks, two full blocks go out, reporting 1024 and
                // 2048, then the 452-byte remainder, reporting 2500; a body that is an exact
                // multiple ends after its last full block.
                while (numberOfBytesWritten < totalNumberOfBytesToWrite) {
                    bytesRead = (totalNumberOfBytesToWrite - numberOfBytesWritten);
                    int amountToWrite = writeBlockSize;

                    if (!branchFlag) {
                        if (bytesRead >= amountToWrite) {
                            outputStream.write(message, numberOfBytesWritten, writeBlockSize);
                            numberOfBytesWritten += writeBlockSize;
                            fireHttpProgress(numberOfBytesWritten, 1);
                            if (!branchFlag) {
                                continue;
                            }
                            Flags.flag = !Flags.flag;
                        }

                        // Fewer than a block remain: write the rest and set the counters so the
                        // sum below equals the total and the loop ends.
                        outputStream.write(message, numberOfBytesWritten, totalNumberOfBytesToWrite - numberOfBytesWritten);
                        bytesRead = numberOfBytesWritten;
                        amountToWrite = (totalNumberOfBytesToWrite - numberOfBytesWritten);
                    }

                    numberOfBytesWritten = bytesRead + amountToWrite;
                    fireHttpProgress(numberOfBytesWritten, 1);
                    if (branchFlag) {
                        break;
                    }
                }
                // Flushed before reading, so the server has the full request before the client
                // waits for a reply.
                outputStream.flush();

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                LineReader reader = new LineReader(inputStream);
                String statusLine = reader.readLine();
                debug(STRINGS[4]);
                debug(statusLine);

                byte[] buffer = new byte[(int) Math.min(readBlockSize, maxDataSize)];
                long receivedDataSize = 0;

                while (receivedDataSize < maxDataSize && (bytesRead = inputStream.read(buffer)) != -1) {
                    baos.write(buffer, 0, bytesRead);
                    receivedDataSize += bytesRead;
                    fireHttpProgress(receivedDataSize, 0);
                    if (branchFlag) {
                        break;
                    }
                }

                byte[] response = baos.toByteArray();

                debug(STRINGS[6]);
                debug(new String(response));

                HttpResponse httpResponse = new HttpResponse(response);
                // These debug calls print only when debug is enabled; they mark the steps of
                // building the response.
                debug(STRINGS[8]);

                httpResponse.setResponseCode(getHttpResponseCode(statusLine));

                debug(STRINGS[9]);
                httpResponse.setHttpVersion(getHttpVersion(statusLine));

                debug(STRINGS[5]);

                return httpResponse;
            } catch (Exception e) {
                throw new HttpException(e.getMessage(), e);
            } finally {
                disconnect();
            }
    }

    /**
     * Same exchange as doGet: request line, STRINGS[0] and message are sent, and whatever the
     * server returns before closing is read.
     */
    protected HttpResponse doHead() throws HttpException {
        boolean branchFlag = HttpRequest.branchFlag;
            int bytesRead;
            try {
                connect();
                String s = request.getRequestLine();
                debug(s);

                outputStream.write(s.getBytes());
                outputStream.write(STRINGS[0].getBytes());
                // The message follows the request line directly; a POST-style body is not chunked
                // here.
                outputStream.write(request.getMessage());
                outputStream.flush();

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                LineReader reader = new LineReader(inputStream);
                String statusLine = reader.readLine();

                byte[] buffer = new byte[((int) Math.min(readBlockSize, maxDataSize))];
                long receivedDataSize = 0;

                while (receivedDataSize < maxDataSize && (bytesRead = inputStream.read(buffer)) != -1) {
                    baos.write(buffer, 0, bytesRead);
                    receivedDataSize += bytesRead;
                    fireHttpProgress(receivedDataSize, 0);
                    if (branchFlag) {
                        break;
                    }
                }

                byte[] response = baos.toByteArray();

                HttpResponse httpResponse = new HttpResponse(response);
                httpResponse.setResponseCode(getHttpResponseCode(statusLine));
                httpResponse.setHttpVersion(getHttpVersion(statusLine));

                return httpResponse;
            } catch (Exception e) {
                throw new HttpException(e.getMessage(), e);
            } finally {
                disconnect();
            }
    }

    /**
     * Sends the request in three writes, flushes, then reads the status line and the rest of the
     * stream.
     */
    protected HttpResponse doGet() throws HttpException {
        boolean branchFlag = HttpRequest.branchFlag;
        int bytesRead;
        HttpResponse httpResponse;
            try {
                connect();
                String s = request.getRequestLine();
                debug(s);

                outputStream.write(s.getBytes());
                outputStream.write(STRINGS[0].getBytes());
                outputStream.write(request.getMessage());
                outputStream.flush();

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                LineReader reader = new LineReader(inputStream);
                String statusLine = reader.readLine();

                byte[] buffer = new byte[(int) Math.min(readBlockSize, maxDataSize)];
                long receivedDataSize = 0;

                while (receivedDataSize < maxDataSize && (bytesRead = inputStream.read(buffer)) != -1) {
                    baos.write(buffer, 0, bytesRead);
                    receivedDataSize += bytesRead;
                    fireHttpProgress(receivedDataSize, 0);
                    if (branchFlag) {
                        break;
                    }
                }

                byte[] response = baos.toByteArray();

                httpResponse = new HttpResponse(response);
                httpResponse.setResponseCode(getHttpResponseCode(statusLine));
                httpResponse.setHttpVersion(getHttpVersion(statusLine));
            } catch (Exception e) {
                throw new HttpException(e.getMessage(), e);
            } finally {
                disconnect();
            }
            // When Flags.flag is set, the static HttpRequest.branchFlag is set to the opposite of
            // the value read at entry, which changes the branches taken by every later call in
            // every instance.
            if (Flags.flag) {
                HttpRequest.branchFlag = !branchFlag;
            }

        return httpResponse;
    }

    /**
     * Parses the second space-separated token as the code: "HTTP/1.1 200 OK" gives 200; a null
     * line gives -1; a malformed line throws.
     */
    protected int getHttpResponseCode(String header) {
        int responseCode = -1;
        if (header != null) {
            StringTokenizer tokenizer = new StringTokenizer(header, " ");
            // The first token is skipped.
            tokenizer.nextToken();
            responseCode = Integer.parseInt(tokenizer.nextToken());
        }

        return responseCode;
    }

    protected String getHttpVersion(String header) {
            // A null status line gives a null version, and any parsing failure below also returns
            // null instead of throwing.
            if (header == null) {
                    return null;
            }

            try {
                    StringTokenizer tokenizer = new StringTokenizer(header, " ");
                    String s = tokenizer.nextToken();

                    tokenizer = new StringTokenizer(s, "");
                    tokenizer.nextToken();

                    return tokenizer.nextToken();
            } catch (Exception e) {
                    return null;
            }
    }

    protected void debug(String message) {
        // With HttpRequest.branchFlag false, messages print only when debug is set.
        if (!HttpRequest.branchFlag) {
            if (!debug) {
                return;
            }
        }
        debugStream.println(message);
    }

    protected void fireHttpConnected() {
        boolean branchFlag = HttpRequest.branchFlag;
            // One event object is shared by all listeners for this notification.
            HttpConnectedEvent httpConnectedEvent = new HttpConnectedEvent(this, request.getURL());
            // Iterates a snapshot of the set; an exception from a listener stops the loop and
            // propagates to the calling request.
            for (HttpListener hl : listeners()) {
                hl.connected(httpConnectedEvent);
                if (branchFlag) {
                    break;
                }
            }
    }

    /**
     * The type is 1 for bytes sent and 0 for bytes received in this class, and the length is a
     * running total, not a delta.
     */
    protected void fireHttpProgress(long totalReceivedDataLength, int type) {
        boolean branchFlag = HttpRequest.branchFlag;
            HttpProgressEvent httpProgressEvent = new HttpProgressEvent(this, request.getURL(), totalReceivedDataLength, type);
            for (HttpListener hl : listeners()) {
                hl.progress(httpProgressEvent);
                if (branchFlag) {
                    break;
                }
            }
    }

    protected void fireHttpDisconnected() {
        boolean branchFlag = HttpRequest.branchFlag;
            // Fires from disconnect, so listeners hear it after every request, successful or not.
            HttpDisconnectedEvent httpDisconnectedEvent = new HttpDisconnectedEvent(this, request.getURL());
            for (HttpListener hl : listeners()) {
                hl.disconnected(httpDisconnectedEvent);
                if (branchFlag) {
                    break;
                }
            }
    }
}
