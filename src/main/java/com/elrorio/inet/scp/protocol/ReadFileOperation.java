/*
 * Downloads one remote file over an SCP connection into a caller-supplied OutputStream. execute
 * either opens a connection from a command line built from sourcePath or uses a given one. It then
 * runs a fixed order of steps: a status reply, an optional modification date, the file record, the
 * byte copy, and a final status exchange. When attributes are preserved, the date received is kept
 * in sourceModificationDate for the caller to read afterwards. The destination stream is written
 * to but never closed here, so closing it is left to the caller.
 */
package com.elrorio.inet.scp.protocol;

import com.elrorio.inet.scp.protocol.messages.CommandLine;
import com.elrorio.inet.scp.protocol.messages.CommandOption;
import com.elrorio.inet.scp.protocol.messages.FileMessage;
import com.elrorio.inet.scp.protocol.messages.Message;
import com.elrorio.util.Flags;
import com.elrorio.util.IoTools;

import java.io.IOException;
import java.io.OutputStream;

public class ReadFileOperation extends ScpOperation {

    protected String sourcePath;
    protected OutputStream destination;
    protected boolean preserveFileAttributes;
    /**
     * Null until execute runs with preserveFileAttributes set; it is reset to null at the start of
     * every execute.
     */
    protected Long sourceModificationDate;
    private static final String[] strings;

    // Decodes the texts used in error messages and toString.
    static {
        String[] decoded = new String[6];
        {
            char[] chars = "".toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 8;
                        break;
                    case 1:
                        key = 2;
                        break;
                    case 2:
                        key = 70;
                        break;
                    case 3:
                        key = 101;
                        break;
                    default:
                        key = 54;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            decoded[0] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 8;
                        break;
                    case 1:
                        key = 2;
                        break;
                    case 2:
                        key = 70;
                        break;
                    case 3:
                        key = 101;
                        break;
                    default:
                        key = 54;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            decoded[1] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 8;
                        break;
                    case 1:
                        key = 2;
                        break;
                    case 2:
                        key = 70;
                        break;
                    case 3:
                        key = 101;
                        break;
                    default:
                        key = 54;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            decoded[2] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 8;
                        break;
                    case 1:
                        key = 2;
                        break;
                    case 2:
                        key = 70;
                        break;
                    case 3:
                        key = 101;
                        break;
                    default:
                        key = 54;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            decoded[3] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 8;
                        break;
                    case 1:
                        key = 2;
                        break;
                    case 2:
                        key = 70;
                        break;
                    case 3:
                        key = 101;
                        break;
                    default:
                        key = 54;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            decoded[4] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 8;
                        break;
                    case 1:
                        key = 2;
                        break;
                    case 2:
                        key = 70;
                        break;
                    case 3:
                        key = 101;
                        break;
                    default:
                        key = 54;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            decoded[5] = new String(chars).intern();
        }
        strings = decoded;
    }

    /**
     * Destination is checked before sourcePath, so if both are null, the destination check is the
     * one that fails.
     */
    public ReadFileOperation(String sourcePath, OutputStream destination, boolean preserveFileAttributes, OperationListener listener, int bufferSize) {
        super(listener, bufferSize);
        Flags.checkNotNull(destination);
        this.destination = destination;
        Flags.checkNotNull(sourcePath);
        this.sourcePath = sourcePath;
        this.preserveFileAttributes = preserveFileAttributes;
    }

    /**
     * Meaningful only after execute has finished; it stays null when attributes were not requested
     * or execute failed before the date was read.
     */
    public Long getSourceModificationDate() {
        return sourceModificationDate;
    }

    @Override
    public void execute(ScpConnection connection) throws IOException {
        // Clearing first keeps a reused operation from reporting the previous run's date if this
        // run fails early or does not preserve attributes.
        clearModificationDate();
        writeStatus(connection);
        // When preserving, the date record comes before the file record, so it must be read first.
        readModificationDate(connection);
        // Called outside the try below, so a bad or unexpected first message is wrapped and thrown
        // without writeError being sent.
        FileMessage fileMessage = readFileMessage(connection);
        try {
            transferFile(connection, fileMessage);
            // Reached only after all fileMessage.length bytes have been copied into destination.
            finishTransfer(connection);
        } catch (Exception e) {
            // Reports the failure over the connection before rethrowing, so the remote side stops
            // sending.
            writeError(connection, e);
            throw IoTools.wrap(e);
        }
    }

    public void execute(ClientConnector connector) throws IOException {
        ScpConnection connection = null;
        try {
            connection = openConnection(connector);
            execute(connection);
        } catch (Exception e) {
            throw IoTools.wrap(e);
        } finally {
            // Runs whether execute succeeded or failed, and receives null if connect itself threw.
            close(connection);
        }
    }

    @Override
    public String toString() {
        // The strings array is used out of index order here: 3, 5, 4, 1, then 2.
        return strings[3] + sourcePath + '\'' + strings[5] + destination + strings[4] + preserveFileAttributes + strings[1] + sourceModificationDate + strings[2] + super.toString();
    }

    private ScpConnection openConnection(ClientConnector connector) throws Exception {
        return connector.connect(createCommandLine());
    }

    private CommandLine createCommandLine() {
        // Unlike the directory read, no recursive option is requested; null stands in for the
        // preserve option when it is off.
        return new CommandLine(sourcePath, CommandOption.list(CommandOption.READ, preserveFileAttributes ? CommandOption.PRESERVE_FILE_ATTRIBUTES : null));
    }

    private void clearModificationDate() {
        sourceModificationDate = null;
    }

    private void readModificationDate(ScpConnection connection) throws IOException {
        if (preserveFileAttributes) {
            sourceModificationDate = getModificationDate(connection);
        }
    }

    private FileMessage readFileMessage(ScpConnection connection) throws IOException {
        try {
            Message message = connection.read();
            // Validated before the status reply, so a wrong record is never acknowledged.
            checkMessage(message);
            writeStatus(connection);
            // The cast cannot fail here, because checkMessage has already rejected anything that
            // is not a FileMessage.
            return (FileMessage) message;
        } catch (Exception e) {
            throw IoTools.wrap(e);
        }
    }

    private void checkMessage(Message message) throws IOException {
        // A null message, a directory record, an end-of-directory message, a warning or a fatal
        // error all fail this instanceof test and raise an IOException.
        if (!(message instanceof FileMessage)) {
            throw new IOException(strings[0] + message);
        }
    }

    private void finishTransfer(ScpConnection connection) throws IOException {
        // The remote side's status comes first and is answered second; reversing the two would
        // leave both ends waiting to read.
        readStatus(connection);
        writeStatus(connection);
    }

    private void transferFile(ScpConnection connection, FileMessage fileMessage) throws Exception {
        // The length comes from the file record; null is passed in place of a local file, since
        // the bytes go to a stream.
        transfer(connection.getInputStream(), destination, fileMessage.length, null);
    }

}
