/*
 * Downloads a remote directory tree over an SCP connection into a local directory. One of the two
 * execute methods either opens a connection from the connector or is given one, then it reads
 * entry records recursively: receiveFile writes each file record's bytes to a new local file, and
 * receiveDirectory creates a local directory and calls readEntry again until an end-of-directory
 * message arrives. When preserveFileAttributes is set, every entry record must be preceded by a
 * modification date, which is applied only once the entry has been fully received. Status replies
 * are interleaved with each read, and any failure is reported back over the connection before it
 * is rethrown.
 */
package com.elrorio.inet.scp.protocol;

import com.elrorio.inet.scp.protocol.messages.CommandLine;
import com.elrorio.inet.scp.protocol.messages.CommandOption;
import com.elrorio.inet.scp.protocol.messages.DirectoryMessage;
import com.elrorio.inet.scp.protocol.messages.EndDirectoryMessage;
import com.elrorio.inet.scp.protocol.messages.FatalErrorMessage;
import com.elrorio.inet.scp.protocol.messages.FileMessage;
import com.elrorio.inet.scp.protocol.messages.Message;
import com.elrorio.inet.scp.protocol.messages.WarningMessage;
import com.elrorio.util.FileTools;
import com.elrorio.util.Flags;
import com.elrorio.util.IoTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ReadDirectoryOperation extends ScpOperation {

  private String sourcePath;
  private File destinationDirectory;
  /**
   * Drives two things: whether the command line asks for attributes, and whether readEntry expects
   * a modification date before every record.
   */
  private boolean preserveFileAttributes;
  private static final String[] strings;

  // Decodes the texts used in error messages and toString.
  static {
    String[] decoded = new String[5];
    {
      char[] chars = "".toCharArray();
      for (int index = 0; index < chars.length; index++) {
        int key;
        switch (index % 5) {
          case 0:
            key = 126;
            break;
          case 1:
            key = 71;
            break;
          case 2:
            key = 72;
            break;
          case 3:
            key = 92;
            break;
          default:
            key = 76;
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
            key = 126;
            break;
          case 1:
            key = 71;
            break;
          case 2:
            key = 72;
            break;
          case 3:
            key = 92;
            break;
          default:
            key = 76;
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
            key = 126;
            break;
          case 1:
            key = 71;
            break;
          case 2:
            key = 72;
            break;
          case 3:
            key = 92;
            break;
          default:
            key = 76;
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
            key = 126;
            break;
          case 1:
            key = 71;
            break;
          case 2:
            key = 72;
            break;
          case 3:
            key = 92;
            break;
          default:
            key = 76;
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
            key = 126;
            break;
          case 1:
            key = 71;
            break;
          case 2:
            key = 72;
            break;
          case 3:
            key = 92;
            break;
          default:
            key = 76;
            break;
        }
        chars[index] = (char) (chars[index] ^ key);
      }
      decoded[4] = new String(chars).intern();
    }
    strings = decoded;
  }

  /**
   * Both paths are checked for null here, so a misconfigured operation fails at construction
   * rather than mid-transfer; listener and bufferSize are handed to the superclass.
   */
  public ReadDirectoryOperation(String sourcePath, File destinationDirectory, boolean preserveFileAttributes, OperationListener listener, int bufferSize) {
    super(listener, bufferSize);
    Flags.checkNotNull(sourcePath);
    this.sourcePath = sourcePath;
    Flags.checkNotNull(destinationDirectory);
    this.destinationDirectory = destinationDirectory;
    this.preserveFileAttributes = preserveFileAttributes;
  }

  @Override
  public void execute(ScpConnection connection) throws IOException {
    // This first status is written before the try block, so if it fails the error is not sent back
    // through writeError.
    writeStatus(connection);
    try {
      // Only one top-level entry is read; if the first message is an end-of-directory message,
      // readEntry returns null and nothing is created locally.
      readEntry(connection, destinationDirectory);
    } catch (Exception e) {
        // Sends the failure back over the connection first, then rethrows it, so the remote side
        // learns the transfer stopped.
        writeError(connection,e) ;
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
      // Runs on success and on failure, and receives null when connect threw before a connection
      // existed.
      close(connection);
    }
  }

  @Override
  public String toString() {
    // The strings array is used out of index order here: 4, 2, 1, then 3.
    return strings[4] + sourcePath + '\'' + strings[2] + destinationDirectory + strings[1] + preserveFileAttributes + strings[3] + super.toString();
  }

  private ScpConnection openConnection(ClientConnector connector) throws Exception {
    return connector.connect(createCommandLine());
  }

  private CommandLine createCommandLine() {
    // When attributes are not preserved, null is passed in place of the preserve option.
    return new CommandLine(sourcePath, CommandOption.list(
        CommandOption.READ, CommandOption.RECURSIVE,
        preserveFileAttributes ? CommandOption.PRESERVE_FILE_ATTRIBUTES : null));
  }

  private Long readModificationDate(ScpConnection connection) throws IOException {
    // Returns null when not preserving, which makes readEntry skip setting the date.
    return preserveFileAttributes ? getModificationDate(connection) : null;
  }

  private File readEntry(ScpConnection connection, File parentDir) throws Exception {
    // The date is read before the record it applies to, so when preserving it is expected even
    // before an end-of-directory message.
    Long dateTime = readModificationDate(connection);
    Message message = connection.read();
    // Warning and fatal error messages end the whole download with an IOException.
    checkMessage(message);
    File entry;
    if (isEndDirectory(message)) {
      return null;
    } else {
        if(isFileMessage(message)) {
            entry = receiveFile(connection, (FileMessage)message, parentDir);
        } else {
            // Any message that is not a file, end-of-directory, warning or fatal error fails this
            // cast with ClassCastException, which execute wraps.
            entry = receiveDirectory(connection, (DirectoryMessage)message, parentDir);
        }
    }
    // The date is set only after a directory's contents have been written, because adding children
    // afterwards would change the directory's modification time again.
    if (dateTime != null) {
      FileTools.setLastModified(entry, dateTime.longValue());
    }
    return entry;
  }

  private File receiveFile(ScpConnection connection, FileMessage fileMessage, File parentDir) throws Exception {
      // The name comes from the remote side, so it is validated before any file is created.
      File file = resolveEntry(parentDir, fileMessage.name);
      // Opened before the status reply is sent, so a local create failure surfaces before any data
      // is requested.
      FileOutputStream stream = new FileOutputStream(file);
      try {
          writeStatus(connection);
          // Copies exactly fileMessage.length bytes; the local file is passed along, unlike the
          // single-file read, which passes null.
          transfer(connection.getInputStream(), stream, fileMessage.length, file);
          finishTransfer(connection);
          return file;
      } finally {
          // Closes the stream on both success and failure; a partly written file stays on disk if
          // the transfer failed.
          IoTools.closeQuietly(stream);
      }
  }

    private void checkMessage(Message message) throws IOException {
        if ((message instanceof WarningMessage) ||
                (message instanceof FatalErrorMessage)) {
            // The message text is appended to the prefix so the remote warning or error reaches
            // the caller.
            throw new IOException(strings[0] + message);
        }
    }

  private boolean isEndDirectory(Message message) {
    return message instanceof EndDirectoryMessage;
  }

  private File resolveEntry(File parentDir, String name) throws IOException {
    // Rejects names that could leave parentDir. For example, "..", "a/b" and "../x" all throw,
    // while "notes.txt" resolves to parentDir/notes.txt; a backslash is rejected only where it is
    // the platform separator.
    if (name == null || name.length() == 0 || name.equals(".") || name.equals("..")
        || name.indexOf('/') >= 0 || name.indexOf(File.separatorChar) >= 0) {
      throw new IOException("Invalid entry name: " + name);
    }
    return new File(parentDir, name);
  }

    private boolean isFileMessage(Message message) {
        return message instanceof FileMessage;
    }

    private File receiveDirectory(ScpConnection connection, DirectoryMessage dirMessage, File parentDir) throws Exception {
        File file = resolveEntry(parentDir, dirMessage.name);
        FileTools.createDirectory(file);
        // The listener is told about the directory as soon as it exists, before any of its
        // children are received.
        listener.onDirectoryCreated(file);
        writeStatus(connection);
        // Recurses through readEntry, so nesting depth on the remote side becomes call-stack depth
        // here.
        receiveEntries(connection, file);
        // Answers the end-of-directory message that ended receiveEntries.
        acknowledge(connection);
        return file;
  }

  /**
   * readEntry returns null only for an end-of-directory message, so the loop ends when that
   * message arrives; file and directory entries both return their File.
   */
  private void receiveEntries(ScpConnection connection, File dirPath) throws Exception {
    // Reads entries until the end-of-directory message arrives.
    while (readEntry(connection, dirPath) != null){

    }
  }

  private void acknowledge(ScpConnection connection) throws IOException {
    // Uses the same status reply as every other step; kept as a separate method so that the
    // end-of-directory reply has its own name.
    writeStatus(connection);
  }

  private void finishTransfer(ScpConnection connection) throws IOException {
    // After the file bytes, a status is first read from the remote side, then a status is written
    // back, in that order.
    readStatus(connection);
    writeStatus(connection);
  }

}
