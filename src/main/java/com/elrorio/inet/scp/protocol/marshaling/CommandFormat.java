/*
 * Turns a command line into one of the typed commands. The line format first splits it into
 * options and a path. The read, recursive, target-directory and preserve options then choose the
 * command class, and the path and preserve flag are passed through. Read is tested before write,
 * so a line carrying both becomes a read command.
 */
package com.elrorio.inet.scp.protocol.marshaling;

import com.elrorio.inet.scp.protocol.messages.Command;
import com.elrorio.inet.scp.protocol.messages.CommandLine;
import com.elrorio.inet.scp.protocol.messages.CommandOption;
import com.elrorio.inet.scp.protocol.messages.ReadDirectoryCommand;
import com.elrorio.inet.scp.protocol.messages.ReadFileCommand;
import com.elrorio.inet.scp.protocol.messages.ReadFilesCommand;
import com.elrorio.inet.scp.protocol.messages.WriteDirectoryCommand;
import com.elrorio.inet.scp.protocol.messages.WriteFileCommand;
import com.elrorio.util.Glob;

import java.io.IOException;

public class CommandFormat {

    private final CommandLineFormat lineFormat;

    public CommandFormat(boolean spaced) {
        lineFormat = new CommandLineFormat(spaced);
    }

    /**
     * The checks run in a fixed order. Read without recursive gives a single-file read. With
     * recursive, a path containing wildcards selects the multi-file read, and any other path a
     * directory read.
     */
    public Command parse(String string) throws IOException {
        CommandLine line = lineFormat.parse(string);

        boolean preserve = CommandOption.PRESERVE_FILE_ATTRIBUTES.in(line);
        boolean read = CommandOption.READ.in(line);
        if (read) {
            boolean directory = CommandOption.RECURSIVE.in(line);
            if (!directory) {
                return new ReadFileCommand(line.path, preserve);
            }
            if (directory) {
                directory = Glob.hasWildcards(line.path);
            }
            return directory ?
                    new ReadFilesCommand(line.path, preserve) :
                    new ReadDirectoryCommand(line.path, preserve);
        }
        boolean write = CommandOption.WRITE.in(line);
        if (write) {
            boolean directory = CommandOption.RECURSIVE.in(line);
            // Write treats the target-directory option the same as recursive, so either one gives
            // a directory write.
            if (!directory) {
                directory = CommandOption.TARGET_DIRECTORY.in(line);
            }
            return directory ?
                    new WriteDirectoryCommand(line.path, preserve) :
                    new WriteFileCommand(line.path, preserve);
        }

        // A line with neither a read nor a write option is rejected, with the parsed line appended
        // to the message.
        throw new IOException(Strings.PARSE_ERROR + line);
    }

    public String format(Command command) throws IOException {

        // Not implemented.

        throw new IOException(Strings.FORMAT_ERROR);
    }

    private interface Strings {

        String FORMAT_ERROR = CodecBase.decode("", 83, 34, 117, 120, 75);
        String PARSE_ERROR = CodecBase.decode("", 83, 34, 117, 120, 75);

    }
}
