package com.elrorio.inet.mime;

import com.elrorio.inet.util.Codec;
import com.elrorio.inet.util.CodecFactory;
import com.elrorio.inet.util.Uuencode;
import com.elrorio.util.ByteBuffer;
import com.elrorio.util.ByteBufferTokenizer;
import com.elrorio.util.StartupCheck;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <p>
 * <code>MimeMessage</code> represents email message. The original message data
 * is parsed into headers and body parts.
 * </p>
 * <p>
 * Message is represented as a collection of MIME headers followed by body data.
 * Optionally the message may be multipart, in this case the body data is
 * treated as a collection of sub-messages separated by a boundary string.
 * </p>
 *
 * @see #MimeMessage()
 * @see #MimeMessage(byte[])
 * @see #setBody(String)
 * @see #getBody()
 * @see #addHeader(MimeHeader)
 * @see #getHeader(String)
 * @see #getMessage()
 */
public class MimeMessage implements Serializable {

    /**
     * Body data set by the user.
     */
    protected byte[] definedBody = null;

    /**
     * Raw body data parsed from the original message.
     */
    protected byte[] messageBody = null;

    protected byte[] message = null;

    /**
     * Message content type.
     */
    protected String contentType = null;

    /**
     * Character encoding used for this message.
     */
    protected String characterEncoding = null;

    /**
     * A list of MIME headers.
     */
    protected Vector headers = new Vector();

    /**
     * A list of messages representing message parts. Note: this is ONLY for
     * multipart content.
     */
    protected Vector parts = new Vector();

    protected Hashtable headerIndex = new Hashtable();

    /**
     * Boolean value that indicate change of the message content. This value
     * should be set to <b>true</b> by any of the setX methods.
     */
    protected boolean changed = false;

    /**
     * File set as the message body.
     */
    private File bodyFile = null;

    private static final String[] strings;
    public static int mode;

    /**
     * Creates a new empty instance of this class.
     */
    public MimeMessage() {
        StartupCheck startup = new StartupCheck();

        if (mode == 0) {
            if (!startup.isValid()) {
                throw new RuntimeException(startup.getMessage());
            }
            headers = new Vector();
            parts = new Vector();
        }
    }

    /**
     * Creates a new instance of this class. The message is parsed into headers
     * and body parts.
     *
     * @param message byte array containing properly formatted (MIME etc.) email
     *                message.
     * @exception MimeException
     */
    public MimeMessage(byte[] message) throws MimeException {
        this.message = message;

        try {
            ByteBuffer msg = new ByteBuffer(message);

            // locate the separator between headers and body
            int idx;
            ByteBuffer headertext = new ByteBuffer();
            ByteBuffer bodytext = new ByteBuffer();

            idx = msg.indexOf(strings[15].getBytes());

            if (idx != -1) {
                // use the part before the separator as headers
                headertext.append(msg.getBuffer(0, idx));

                // set body data text
                bodytext.append(msg.getBuffer(idx + 4));
            } else {
                // no separator: split the lines into headers and body
                ByteBufferTokenizer lines = new ByteBufferTokenizer(msg, strings[9].getBytes(), true, false);

                int i = 0;
                boolean pastHeaders = false;

                for (; lines.hasMoreElements(); i++) {
                    ByteBuffer line = (ByteBuffer) lines.nextElement();

                    if (!pastHeaders && (line.indexOf((byte) ' ') == 0 || line.indexOf((byte) '\t') == 0)) {
                        // continuation of the previous header
                        headertext.append(line);
                        headertext.append(strings[9].getBytes());
                    } else if (!pastHeaders && line.indexOf((byte) ':') != -1) {
                        headertext.append(line);
                        headertext.append(strings[9].getBytes());
                    } else {
                        pastHeaders = true;
                        bodytext.append(line);
                        bodytext.append(strings[9].getBytes());
                    }
                }
            }

            parseHeaders(headertext);

            parseBody(bodytext);
        } catch (Exception ex) {
            // a malformed message keeps whatever was parsed so far
        } finally {
            changed = false;
        }
    }

    /**
     * Returns byte array containing all data of this message. If the content is
     * multipart the method would return all parts content.
     *
     * @exception MimeException
     */
    public byte[] getMessage() throws MimeException {

        if (message != null && !isChanged()) {
            return message;
        }

        try {
            ByteBuffer message = new ByteBuffer();

            for (int i = 0; i < headers.size(); i++) {

                message.append(headers.elementAt(i).toString(), strings[3]);
                message.append(strings[9], strings[3]);
            }

            if (definedBody != null && definedBody.length > 0) {
                message.append(strings[9], strings[3]);
                Codec codec = CodecFactory.getCodec(getContentTransferEncoding());

                if (codec == null) {
                    message.append(definedBody);
                } else {
                    char[] encodedData = codec.encode(definedBody);

                    if (codec instanceof Uuencode) {
                        // wrap the encoded data into lines of 64 characters
                        int len = encodedData.length;
                        for (int i = 0; i < len; i++) {
                            if (i % 64 == 0 && i > 0) {
                                message.append('\n');
                            }
                            message.append(encodedData[i]);
                        }
                    } else {
                        message.append(new String(encodedData), strings[3]);
                    }
                }

                int plen = parts.size();

                if (plen > 0) {
                    message.append(strings[9], strings[3]);
                }

                for (int p = 0; p < parts.size(); p++) {

                    if (p != 0 || this.definedBody != null) {
                        message.append(strings[9], strings[3]);
                    }
                    message.append(strings[7], strings[3]);
                    message.append(getBoundary(), strings[3]);
                    message.append(strings[9], strings[3]);

                    message.append(((MimeMessage) parts.elementAt(p)).getMessage());
                }

                if (parts.size() > 0) {
                    message.append(strings[9], strings[3]);
                    message.append(strings[7], strings[3]);
                    message.append(getBoundary(), strings[3]);
                    message.append(strings[7], strings[3]);
                    message.append(strings[9], strings[3]);
                }

            } else {
                message.append(strings[9], strings[3]);

                if (messageBody != null && messageBody.length > 0) {

                    message.append(messageBody);
                    if (parts.size() > 0) {
                        message.append(strings[9], strings[3]);
                    }
                }

                for (int i = 0; i < parts.size(); i++) {

                    if (i != 0) {
                        message.append(strings[9], strings[3]);
                    }

                    message.append(strings[7], strings[3]);
                    message.append(getBoundary(), strings[3]);
                    message.append(strings[9], strings[3]);

                    message.append(((MimeMessage) parts.elementAt(i)).getMessage());
                }

                if (parts.size() > 0) {
                    message.append(strings[9], strings[3]);
                    message.append(strings[7], strings[3]);
                    message.append(getBoundary(), strings[3]);
                    message.append(strings[7], strings[3]);
                    message.append(strings[9], strings[3]);
                }
            }

            return message.toByteArray();
        } catch (UnsupportedEncodingException e) {
            throw new MimeException(strings[19], e);
        }
    }

    /**
     * Parses message body. This method is for internal usage
     */
    private void parseBody(ByteBuffer buff)
            throws UnsupportedEncodingException, MimeException {
        MimeHeader header = getHeader(strings[5]);

        if (header == null || !header.getValue().toLowerCase().startsWith(strings[8])) {
            messageBody = buff.toByteArray();
            return;
        }
        MimeHeaderAttr attr = header.getAttribute(strings[11]);

        if (attr == null) {
            messageBody = buff.toByteArray();
            return;
        }

        attr = header.getAttribute(strings[11]);
        String separator = strings[10] + removeChar(attr.value.trim(), '"') + strings[9];

        int intLen = buff.indexOf(strings[10] + removeChar(attr.value.trim(), '"')
                + strings[7], strings[3]);

        if (intLen == -1) {
            intLen = buff.indexOf(strings[7] + removeChar(
                    attr.value.trim(), '"') + strings[7], strings[3]);
        }

        buff = ((intLen != -1) ? buff.getBuffer(0, intLen) : buff.getBuffer(0));

        if (buff.startsWith(strings[7], strings[3])) {
            ByteBuffer msg = new ByteBuffer();
            msg.append(strings[9], strings[3]);
            msg.append(buff);
            buff = msg;
        }

        ByteBufferTokenizer tokenizer = new ByteBufferTokenizer(buff, separator.getBytes(strings[3]), true, false);
        ByteBuffer item = null;

        // the data before the first boundary is the body of this message
        if (tokenizer.hasMoreElements()) {
            item = tokenizer.nextBuffer();
            messageBody = item.toByteArray();
        }

        while (tokenizer.hasMoreElements()) {
            item = tokenizer.nextBuffer();

            MimeMessage message = new MimeMessage(item.toByteArray());
            this.addPart(message);
        }
        return;
    }

    /**
     * Parses headers. The string is expected in MIME string format. That
     * means it consists of lines, where new header starts on the begining of
     * the line and continues on indented lines. Note: this is for internal
     * usage.
     */
    private void parseHeaders(ByteBuffer buff)
            throws UnsupportedEncodingException, MimeException {
        byte[] newline = new byte[]{(byte) '\r', (byte) '\n'};

        ByteBufferTokenizer tokenizer = new ByteBufferTokenizer(buff, newline, true);

        ByteBuffer item = tokenizer.nextBuffer();
        ByteBuffer unfolded = new ByteBuffer();

        if (!tokenizer.hasMoreElements()) {
            // a single line is parsed as one header
            MimeHeader header = new MimeHeader();
            header.parse(buff);

            if (header.isValid()) {
                addHeader(header);
            }
        }

        while (tokenizer.hasMoreElements()) {
            boolean finished = false;

            unfolded.append(item);
            item = tokenizer.nextBuffer();

            // append the indented continuation lines
            while (item.startsWith(" ", strings[3]) || item.startsWith("\t", strings[3])) {
                unfolded.append(item.getBuffer(1));
                if (!tokenizer.hasMoreElements()) {
                    finished = true;
                    break;
                }
                item = tokenizer.nextBuffer();
            }

            if (unfolded.toString().trim().length() > 0) {
                MimeHeader header = new MimeHeader();
                header.parse(unfolded);
                addHeader(header);
            }
            unfolded = new ByteBuffer();

            // the last line is a header of its own
            if (!tokenizer.hasMoreElements() && !finished) {
                unfolded.append(item);
                MimeHeader header = new MimeHeader();
                header.parse(unfolded);
                addHeader(header);
            }
        }

        return;
    }

    /**
     * Removes all characters <b>removeChar</b> from the original
     * <b>inString</b>.
     */
    protected static String removeChar(String inString, char removeChar) {

        int len = inString.length();
        char currentChar;
        StringBuffer kept = new StringBuffer(len);

        for (int i = 0; i < len; i++) {
            currentChar = inString.charAt(i);
            if (currentChar != removeChar) {
                kept.append(currentChar);
            }
        }
        return kept.toString();
    }

    /**
     * Sets a <i>'Content-Type'</i> header field for this message part.
     *
     * @param contenttype content type for this type of letter
     * @exception MimeException
     */
    public void setContentType(String contenttype) throws MimeException {
        synchronized (this) {
            contentType = contenttype;
        }
        addReplaceHeader(new MimeHeader(strings[5], contenttype));
    }

    /**
     * Returns content type.
     */
    public String getContentType() {
        return (contentType);
    }

    /**
     * Returns value of <i>'Content-Transfer-Encoding'</i> header field for this
     * message part. Returns null if header is not present.
     */
    public String getContentTransferEncoding() {
        MimeHeader header = getHeader(strings[13]);
        return ((header == null) ? null : header.getValue());
    }

    /**
     * Sets the message body from regular File.
     */
    public void setBodyAsFile(File fileName) {
        this.changed = true;
        this.bodyFile = fileName;
        this.definedBody = strings[16].getBytes();
        this.messageBody = null;
    }

    /**
     * Gets the body file.
     */
    public File getBodyAsFile() {
        return bodyFile;
    }

    /**
     * Sets a text body of this message using the platform default encoding.
     */
    public synchronized void setBody(String body) {
        setBody(body.getBytes());
    }

    /**
     * Sets the body to use user-specified character encoding.
     *
     * @throws com.elrorio.inet.mime.MimeException thrown if character encoding
     *                                            is not supported.
     *
     */
    public void setBody(String body, String characterEncoding)
            throws MimeException {
        synchronized (this) {
            this.changed = true;

            try {
                definedBody = body.getBytes(characterEncoding != null ? characterEncoding : strings[3]);
                messageBody = null;
            } catch (UnsupportedEncodingException e) {
                throw new MimeException(strings[6] + characterEncoding + strings[2], e);
            }
            MimeHeader contentTypeHeader = getHeader(strings[5]);

            if (contentTypeHeader == null) {
                contentTypeHeader = new MimeHeader(strings[5], strings[4]);
            }

            String contentType = contentTypeHeader.getValue().toLowerCase();

            if (contentType.startsWith(strings[0])) {

                if (characterEncoding == null) {
                    contentTypeHeader.addAttribute(new MimeHeaderAttr(strings[1], strings[3]));
                } else {
                    contentTypeHeader.addAttribute(new MimeHeaderAttr(strings[1], characterEncoding));
                }
            }

            addReplaceHeader(contentTypeHeader);

        }
    }

    /**
     * Sets a body of this message to <b>body</b>.
     *
     */
    public synchronized void setBody(byte[] body) {
        this.changed = true;
        this.definedBody = body;
        this.messageBody = null;
    }

    /**
     * Sets the body to use the contents of a File.
     *
     */
    public void setBody(File file) throws IOException {

        synchronized (this) {

            // set the body to the contents of a local file
            FileInputStream fis = new FileInputStream(file);

            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int readData;

                while ((readData = fis.read(buf)) != -1) {
                    bos.write(buf, 0, readData);
                }

                setBody(bos.toByteArray());
            } catch (IOException e) {

                throw e;
            } finally {
                fis.close();
            }
        }
    }

    /**
     * Returns a vale of header <b>headerName</b>. If header does not exists
     * null will be returned.
     */
    public String getHeaderValue(String headerName) {
        MimeHeader header = getHeader(headerName);
        return ((header == null) ? null : header.getValue());
    }

    /**
     * Returns a header with name equal ignore case to <b>headerName</b>. If
     * header does not exists null will be returned.
     */
    public MimeHeader getHeader(String headerName) {

        MimeHeader header = (MimeHeader) headerIndex.get(headerName.toLowerCase());

        if (null == header) {

            Enumeration keys = headerIndex.keys();

            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();

                if (key.equalsIgnoreCase(headerName)) {

                    header = (MimeHeader) headerIndex.get(key);
                    break;
                }
            }

        }

        return header;
    }

    /**
     * Returns text representation of body data. The returned value is formed on
     * the basic of 'charset=' attribute in 'Content-Type' header. Note:
     * exception will be caught and body is returned in a form of String
     * object in default encoding.
     *
     * @throws MimeException exception may come from invalid Content-Type header
     *                       attribute.
     */
    public String getBody() throws MimeException {
        String body = null;
        String charset = null;
        byte[] bodyData = null;

        try {
            MimeHeader header = getHeader(strings[5]);
            if (header != null) {
                MimeHeaderAttr attr = header.getAttribute(strings[1]);
                charset = ((attr != null) ? attr.getValue() : null);
            }
            charset = ((charset == null) ? strings[12] : charset);

            bodyData = getBodyData();
            body = (bodyData != null) ? new String(bodyData, charset) : null;
        } catch (UnsupportedEncodingException e) {
            body = new String(bodyData);
        } catch (Exception e) {
        }

        return (body == null) ? "" : body;
    }

    /**
     * Returns this message body as a byte array. The data is
     * affected by 'Content-Transfer-Encoding' header information.
     *
     * @exception MimeException
     */
    public byte[] getBodyData() throws MimeException {
        byte[] bodyData = null;

        try {
            if (messageBody != null) {

                Codec codec = null;
                MimeHeader header = getHeader(strings[13]);

                if (header != null) {
                    codec = CodecFactory.getCodec(header.getValue());
                }

                bodyData = (codec == null) ? messageBody
                        : codec.decode(
                        new String(messageBody, strings[3]).toCharArray());
            } else {
                bodyData = definedBody;
            }
        } catch (UnsupportedEncodingException e) {
            throw new MimeException(e.getMessage(), e);
        } catch (Exception e) {
            throw new MimeException(e.getMessage(), e);
        }

        return bodyData;
    }

    /**
     * Returns this message body as a byte array.
     */
    public byte[] getRawBodyData() {
        return ((messageBody != null) ? messageBody :
                definedBody);
    }

    /**
     * Returns <b>boundary</b> element for returned 'Content-Type' field.
     *
     * @exception MimeException
     */
    public String getBoundary() throws MimeException {
        MimeHeader header = getHeader(strings[5]);
        if (header == null) {
            return null;
        }

        MimeHeaderAttr attr = header.getAttribute(strings[11]);
        return ((attr != null) ? attr.getValue().trim() : null);
    }

    /**
     * Used to generate a random number for the boundary string.
     */
    private String randomSuffix() {
        return Double.toString(1000.0 * Math.random());
    }

    /**
     * Adds a message part to this message. Calling this method makes this
     * message multipart.
     *
     * @param part message with actual part content
     * @exception MimeException
     */
    public void addPart(MimeMessage part) throws MimeException {

        synchronized (this) {

            this.changed = true;

            parts.addElement(part);

            if (getBoundary() == null) {
                // set the boundary string
                String boundary = strings[18]
                        + Long.toString(System.currentTimeMillis()) + ""
                        + randomSuffix();
                MimeHeader header = getHeader(strings[5]);
                MimeHeader newHeader = new MimeHeader(strings[5], strings[17]);

                if (header != null) {

                    if (header.getValue().startsWith(strings[8])) {
                        newHeader = header;
                    }
                }

                newHeader.addAttribute(new MimeHeaderAttr(strings[11], boundary));
                addReplaceHeader(newHeader);

                contentType = newHeader.value;

            }
            removeHeader(strings[13]);
        }
    }

    // a change to a part changes the message that holds it
    private synchronized boolean isChanged() {
        for (int i = 0; i < parts.size(); i++) {
            if (((MimeMessage) parts.elementAt(i)).isChanged()) {
                return true;
            }
        }
        return changed;
    }

    /**
     * Returns the message parts.
     */
    public Enumeration getParts() {
        return parts.elements();
    }

    /**
     * Returns a message part at <b>index</b>.
     */
    public MimeMessage getPart(int index) {
        return (MimeMessage) parts.elementAt(index);
    }

    /**
     * Removes the message part at <b>index</b>.
     */
    public void removePart(int index) {
        synchronized (this) {
            changed = true;
            parts.removeElementAt(index);
        }
    }

    /**
     * Removes all parts from this message. The content type is not reset or
     * changed.
     */
    public void removeParts() {
        synchronized (this) {
            this.changed = true;
            parts.clear();
        }
    }

    /**
     * Sets a MIME <b>header</b> for this message. Adds a header at the end of
     * list of all headers.
     */
    public void addHeader(MimeHeader header) {
        synchronized (this) {

            this.changed = true;

            String headerName = header.name.toLowerCase();

            if (headerName.equals(strings[14])) {
                contentType = header.value;
            }
            headers.addElement(header);
            headerIndex.put(header.getName().toLowerCase(), header);
        }
    }

    /**
     * Sets <b>header</b> for this message. If header with the same name already
     * exists it will be replaced with <b>header</b>
     */
    public void addReplaceHeader(MimeHeader header) {

        synchronized (this) {

            this.changed = true;

            int index = indexOfHeader(header.name);

            if (index != -1) {
                headers.set(index, header);
                if (header.name.toLowerCase().equals(strings[14])) {
                    contentType = header.value;
                }
            } else {
                addHeader(header);
            }

            headerIndex.put(header.name.toLowerCase(), header);
        }
    }

    /**
     * Sets <b>headerName</b>: <b>value</b> header for this message. Wrapper for
     * addReplaceHeader(new MimeHeader(headerName, value))
     *
     * @exception MimeException
     */
    public void addReplaceHeader(String headerName, String value)
            throws MimeException {
        synchronized (this) {
            addReplaceHeader(new MimeHeader(headerName, value));
        }
    }

    /**
     * Returns the position of the first header named <b>headername</b>,
     * ignoring case, or -1 if there is none.
     */
    private int indexOfHeader(String headername) {
        int idx = -1;
        for (int i = 0; i < headers.size(); i++) {

            MimeHeader header = (MimeHeader) headers.elementAt(i);

            if (header.name.toLowerCase().equals(
                    headername.toLowerCase())) {

                idx = i;
                break;
            }
        }

        return (idx);
    }

    /**
     * Sets the <b>name</b>: <b>value</b> header for this message. Wrapper for
     * addHeader(new MimeHeader(name, value))
     *
     * @exception MimeException
     */
    public void addHeader(String headerName, String value)
            throws MimeException {
        addHeader(new MimeHeader(headerName, value));
    }

    /**
     * Removes headers with name <b>headerName</b> from this message.
     */
    public void removeHeader(String headerName) {
        int i;

        if (!headerIndex.containsKey(headerName.toLowerCase())) {
            return;
        }

        this.changed = true;
        headerIndex.remove(headerName.toLowerCase());

        Vector removedHeaders = new Vector();

        for (i = 0; i < headers.size(); i++) {
            MimeHeader header = (MimeHeader) headers.elementAt(i);

            if (header.getName().equalsIgnoreCase(headerName)) {
                removedHeaders.add(header);
            }
        }

        for (i = 0; i < removedHeaders.size(); i++) {
            headers.remove(removedHeaders.elementAt(i));
        }
    }

    /**
     * Returns headers of this message.
     */
    public Enumeration getHeaders() {
        return headers.elements();
    }

    /**
     * Returns headers with name equal to <b>headerName</b>.
     */
    public Enumeration getHeaders(String headerName) {

        Vector headerList = new Vector();

        for (int i = 0; i < headers.size(); i++) {
            MimeHeader header = (MimeHeader) headers.elementAt(i);

            if (header.getName().equalsIgnoreCase(headerName)) {
                headerList.addElement(header);
            }
        }
        return headerList.elements();
    }

    private static final String[] makeStrings() {
        String[] s = new String[20];
        stringsForName0(s);
        stringsForName1(s);
        stringsForName2(s);
        stringsForName3(s);
        return s;
    }

    private static final void stringsForName0(String[] s) {
        char[] chars = "".toCharArray();
        decr(chars);
        s[0] = new String(chars).intern();
        chars = "".toCharArray();
        decr(chars);
        s[1] = new String(chars).intern();
        chars = "".toCharArray();
        decr(chars);
        s[2] = new String(chars).intern();
        chars = "".toCharArray();
        decr(chars);
        s[3] = new String(chars).intern();
        chars = "".toCharArray();
        decr(chars);
        s[4] = new String(chars).intern();
        chars = "".toCharArray();
        decr(chars);
        s[5] = new String(chars).intern();
        chars = "".toCharArray();
        decr(chars);
        s[6] = new String(chars).intern();
        chars = "".toCharArray();
        decr(chars);
        s[7] = new String(chars).intern();
        chars = "".toCharArray();
        decr(chars);
        s[8] = new String(chars).intern();
    }

    private static final void stringsForName1(String[] s) {
        char[] chars = "".toCharArray();
        decr(chars);
        s[9] = new String(chars).intern();
        chars = "".toCharArray();
        decr(chars);
        s[10] = new String(chars).intern();
        chars = "".toCharArray();
        decr(chars);
        s[11] = new String(chars).intern();
        chars = "".toCharArray();
        decr(chars);
        s[12] = new String(chars).intern();
        chars = "".toCharArray();
        decr(chars);
        s[13] = new String(chars).intern();
        chars = "".toCharArray();
        decr(chars);
        s[14] = new String(chars).intern();
    }

    private static final void stringsForName2(String[] s) {
        char[] chars = "".toCharArray();
        decr(chars);
        s[15] = new String(chars).intern();
        chars = "".toCharArray();
        decr(chars);
        s[16] = new String(chars).intern();
        chars = "".toCharArray();
        decr(chars);
        s[17] = new String(chars).intern();
    }

    private static final void stringsForName3(String[] s) {
        char[] chars = ""
                .toCharArray();
        decr(chars);
        s[18] = new String(chars).intern();
        chars = ""
                .toCharArray();
        decr(chars);
        s[19] = new String(chars).intern();
    }

    private static final char[] keys = new char[]{55, 125, 83, 107, 120};

    static {
        strings = makeStrings();
    }

    private static final void decr(char[] chars) {
        for (int i = 0, k = chars.length; k > i; i++) {
            chars[i] = (char) (chars[i] ^ keys[i % 5]);
        }
    }
}
