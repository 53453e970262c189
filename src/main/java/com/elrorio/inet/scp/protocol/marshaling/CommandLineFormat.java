/*
 * Parses and formats a command line made of a signature token, option tokens and one path. Parsing
 * pulls whitespace-separated tokens from a reader, checks the first against the expected command
 * word and expands option tokens into option values one character at a time. It requires at least
 * one option and a path. Formatting joins the option values, with separators only in spaced mode,
 * and wraps paths that contain a space.
 */
package com.elrorio.inet.scp.protocol.marshaling;

import com.elrorio.inet.scp.protocol.messages.CommandLine;
import com.elrorio.inet.scp.protocol.messages.CommandOption;
import com.elrorio.util.Lists;
import com.elrorio.util.StringUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

public class CommandLineFormat {

    private final boolean spaced;
    /**
     * Holds the whitespace character that ended the last token read. readValue puts it back
     * between the first path token and the rest, so spacing inside the path survives. It is reset
     * to a space at the end of input.
     */
    private char delimiter = ' ';

    public CommandLineFormat(boolean spaced) {
        this.spaced = spaced;
    }

    public CommandLine parse(String string) throws IOException {
        String t;
        StringReader reader = new StringReader(string);

        checkSignature(readToken(reader));

        List<CommandOption> options = Lists.newList();
        String filePath = null;
        while (!isNull(t = readToken(reader))) {
            if (startsOption(t)) {
                addOptions(t, options);
            } else {
                if (filePath != null) {
                    throw new IOException(Strings.PATH_ERROR + t);
                }
                filePath = readValue(t, reader);
            }
        }

        checkNotEmpty(options);
        checkPath(filePath);

        return new CommandLine(filePath, options);
    }

    public String format(CommandLine line) {
        String options = joinOptions(line.options);
        String path = quotePath(line.path);

        return String.format(Strings.PATTERN, options, path);
    }

    /**
     * Skips leading whitespace and returns null at the end of input. It then collects characters
     * up to the next whitespace or the end. The whitespace that stops it is consumed and kept in
     * delimiter.
     */
    private String readToken(StringReader reader) throws IOException {
        StringBuilder builder = new StringBuilder();

        int b = reader.read();
        while (!isEof(b) && (Character.isWhitespace((char) b))) {
            b = reader.read();
        }
        boolean eof = isEof(b);
        if (eof) {
            return null;
        }

        boolean initialized = true;
        // initialized forces the first character, already read and known not to be whitespace,
        // into the builder before the loop test applies.
        while (initialized || (!eof && !Character.isWhitespace((char) b))) {
            initialized = false;
            builder.append((char) b);
            b = reader.read();
            eof = isEof(b);
        }
        delimiter = eof ? ' ' : (char) b;

        return builder.length() > 0 ? builder.toString() : null;
    }

    private boolean startsOption(String value) {
        return value.startsWith("");
    }

    private void addOptions(String value, List<CommandOption> options) {
        // Index 0 is skipped as the option marker. Each later character is looked up, and one with
        // no matching option is silently dropped. A token whose characters all fail to match
        // therefore adds nothing and can then trip checkNotEmpty.
        for (int i = 1; i < value.length(); i++) {
            char ch = value.charAt(i);
            try {
                options.add(CommandOption.valueOf(ch));
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Rebuilds the path from the token already read, the delimiter that ended it and every
     * character left in the reader. It then trims outer whitespace and strips the wrapping
     * markers. For example, token a, delimiter space and remainder "b c" give "a b c". This drains
     * the reader, so the parse loop ends next.
     */
    private String readValue(String string, StringReader reader) throws IOException {
        StringBuilder builder = new StringBuilder(string);
        builder.append(delimiter);
        int b;
        while (!isEof(b = reader.read())) {
            builder.append((char) b);
        }

        string = builder.toString().trim();
        return StringUtils.unwrap(string, "", "");
    }

    private void checkSignature(String signature) throws IOException {
        if (!Strings.COMMAND.equalsIgnoreCase(signature)) {
            throw new IOException(Strings.SIGNATURE_ERROR + signature);
        }
    }

    private void checkNotEmpty(List<CommandOption> options) throws IOException {
        if (options.isEmpty()) {
            throw new IOException(Strings.OPTIONS_ERROR);
        }
    }

    private void checkPath(String filePath) throws IOException {
        if (filePath == null) {
            throw new IOException(Strings.MISSING_PATH_ERROR);
        }
    }

    private boolean isEof(int b) {
        return b == -1;
    }

    private boolean isNull(String t) {
        return t == null;
    }

    private String joinOptions(List<CommandOption> options) {
        StringBuilder builder = new StringBuilder("");
        int i = 0;
        for (CommandOption option : options) {
            // A separator goes only between options, never before the first one, and only in
            // spaced mode.
            if ((i++ > 0) && spaced) {
                builder.append(Strings.OPTION_SEPARATOR);
            }
            builder.append(option.value);
        }
        return builder.toString();
    }

    private String quotePath(String path) {
        if (path.contains(" ")) {
            path = "" + path + "";
        }
        return path;
    }

    private interface Strings {
        String OPTION_SEPARATOR = CodecBase.decode("", 52, 86, 25, 123, 28);
        String COMMAND = CodecBase.decode("", 52, 86, 25, 123, 28);
        String SIGNATURE_ERROR = CodecBase.decode("", 52, 86, 25, 123, 28);
        String OPTIONS_ERROR = CodecBase.decode("", 52, 86, 25, 123, 28);
        String PATH_ERROR = CodecBase.decode("", 52, 86, 25, 123, 28);
        String PATTERN = CodecBase.decode("", 52, 86, 25, 123, 28);
        String MISSING_PATH_ERROR = CodecBase.decode("", 52, 86, 25, 123, 28);
    }


}
