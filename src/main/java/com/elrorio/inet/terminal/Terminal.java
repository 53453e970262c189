/*
 * Connects a telnet session to an in-memory screen. The Telnet object reports option negotiation
 * and received text to this listener. The listener answers a fixed set of options and sends each
 * received character to one of three places: the command set, a partly built control sequence, or
 * the screen at the cursor. Printing and command execution share the cursor, the wrap-pending flag
 * and the active character set. Each printed cell, executed command and I/O failure is announced
 * to observers through the inherited Observable. Commands are executed with this terminal as an
 * argument, so they can change its modes, character sets and attributes through the public
 * methods.
 */
package com.elrorio.inet.terminal;

import com.elrorio.inet.telnet.DoOptionEvent;
import com.elrorio.inet.telnet.DoSubOptionEvent;
import com.elrorio.inet.telnet.DontOptionEvent;
import com.elrorio.inet.telnet.Telnet;
import com.elrorio.inet.telnet.TelnetConnectedEvent;
import com.elrorio.inet.telnet.TelnetDataReceivedEvent;
import com.elrorio.inet.telnet.TelnetDisconnectedEvent;
import com.elrorio.inet.telnet.TelnetException;
import com.elrorio.inet.telnet.TelnetListener;
import com.elrorio.inet.telnet.TelnetOption;
import com.elrorio.inet.telnet.WillOptionEvent;
import com.elrorio.inet.telnet.WontOptionEvent;
import com.elrorio.inet.terminal.events.CellEvent;
import com.elrorio.inet.terminal.events.CommandEvent;
import com.elrorio.inet.terminal.events.ExceptionEvent;
import com.elrorio.inet.terminal.events.TerminalEvent;

import java.io.IOException;
import java.util.Observable;

/**
 * Simulates a normal terminal.
 */
public class Terminal extends Observable implements TelnetListener {

    /**
     * Terminal type used by the constructors that take none, and so the string sent in
     * terminal-type subnegotiation for them; it is assigned once in the static initializer.
     */
    public static final String DEFAULT_NAME;

    private Telnet telnet;
    private String terminalType;
    private Screen screen;
    /**
     * Maps control characters and completed sequences to commands; starts as the VT100 set, and
     * through setCommandSet it also decides whether controlSequence parses in VT52 mode.
     */
    private CommandSet commandSet = VT100Set.getInstance();
    /**
     * Attributes handed to each cell that printChar writes; replaceable through setCellAttributes.
     */
    private CellAttributes cellAttributes = CellAttributes.getInstance();
    private CharacterSet g0 = USAscii.getInstance();
    private CharacterSet g1 = SpecialGraphic.getInstance();
    /**
     * The set printChar encodes with; it starts as the same object as g0, and setG0 and setG1
     * compare by identity to keep it following whichever slot it currently is.
     */
    private CharacterSet charSet = g0;
    private boolean autoWrapMode = false;
    /**
     * Set when a character has just been written at the last column, so the wrap is deferred until
     * the next printable character; any command that moves the cursor clears it.
     */
    private boolean wrapPending = false;
    /**
     * Only stored and reported here; true by default.
     */
    private boolean lnmMode = true;
    /**
     * Last exception caught while writing to the connection; each new failure overwrites it and it
     * is never reset to null.
     */
    private Exception exception = null;
    /**
     * Collects the characters of an escape or control sequence between newSequence and completion;
     * read by handleChar and appendToSequence.
     */
    private final ControlSequence controlSequence = new ControlSequence();

    /**
     * Creates the telnet client for host and port, registers this terminal as its listener, then
     * builds a noRows by noCols screen; timeout goes only to the Screen, and a null terminalType
     * is rejected before anything is created.
     */
    public Terminal(String terminalType,
                    String host,
                    int port,
                    int noRows,
                    int noCols,
                    int timeout) {
        if (terminalType == null) {
            throw new NullPointerException(strings[3]);
        }
        this.terminalType = terminalType;
        telnet = new Telnet(host, port);
        telnet.addTelnetListener(this);
        screen = new Screen(noRows, noCols, timeout);
    }

    /**
     * Standard 24 by 80 screen with the default terminal type.
     */
    public Terminal(String host, int port, int timeout) {
        this(DEFAULT_NAME, host, port, 24, 80, timeout);
    }

    /**
     * Default terminal type with a screen timeout of 500.
     */
    public Terminal(String host, int port, int noRows, int noCols) {
        this(
                DEFAULT_NAME,
                host,
                port,
                noRows,
                noCols,
                500
        );
    }

    /**
     * Defaults to a 24 by 80 screen with a timeout of 500.
     */
    public Terminal(String host, int port) {
        this(host, port, 500);
    }

    /**
     * Opens a connection.
     */
    public void connect() throws TelnetException {
        telnet.connect();
    }

    /**
     * Closes a connection.
     */
    public void disconnect() {
        telnet.disconnect();
    }

    /**
     * Returns the screen. Care must be taken when modifying the screen.
     *
     * @return The screen.
     */
    public Screen getScreen() {
        return screen;
    }

    /**
     * Returns a copy of the screen.
     *
     * @return The screen copy.
     */
    public Screen getScreenCopy() {
        return new Screen(screen);
    }

    /**
     * Returns the most recent failure from a send or a subnegotiation reply, or null if none has
     * happened yet.
     */
    public Exception getException() {
        return exception;
    }

    public CharacterSet getG0() {
        return g0;
    }

    /**
     * Sets the G0 character set.
     *
     * @param characterSet
     *         The character set.
     */
    public void setG0(CharacterSet characterSet) {
        if (characterSet == null) {
            throw new NullPointerException(strings[4]);
        }
        // If G0 is the active set, the new G0 becomes active too, so the change shows on the next
        // printed character; otherwise only the slot is replaced.
        if (charSet == g0) {
            charSet = characterSet;
        }
        g0 = characterSet;
    }

    public CharacterSet getG1() {
        return g1;
    }

    /**
     * Sets the G1 character set.
     *
     * @param characterSet
     *         The character set.
     */
    public void setG1(CharacterSet characterSet) {
        if (characterSet == null) {
            throw new NullPointerException(strings[8]);
        }
        // When g0 and g1 are the same object and active, the active set counts as G0 and is left
        // alone; e.g. with g0 == g1 == charSet, setG1(x) changes g1 but charSet keeps the old
        // object.
        if (charSet == g1 && g1 != g0) {
            charSet = characterSet;
        }
        g1 = characterSet;
    }

    public CharacterSet getCharSet() {
        return charSet;
    }

    /**
     * Sets the actual character set.
     *
     * @param characterSet
     *         The character set.
     */
    public void setCharSet(CharacterSet characterSet) {
        // Any set may be made active, not only g0 or g1; later setG0 or setG1 calls follow it only
        // if it is identical to the slot being replaced.
        if (characterSet == null) {
            throw new NullPointerException(strings[5]);
        }
        charSet = characterSet;
    }

    public boolean isAutoWrapMode() {
        return autoWrapMode;
    }

    /**
     * Sets the auto wrap mode.
     *
     * @param autoWrapMode
     *         The value.
     */
    public void setAutoWrapMode(boolean autoWrapMode) {
        this.autoWrapMode = autoWrapMode;
    }

    public boolean isLNMMode() {
        return lnmMode;
    }

    /**
     * Sets the LNM mode.
     *
     * @param lnmMode
     *         The value.
     */
    public void setLNMMode(boolean lnmMode) {
        this.lnmMode = lnmMode;
    }

    public CommandSet getCommandSet() {
        return commandSet;
    }

    /**
     * Sets the command set.
     *
     * @param commandSet
     *         The command set.
     */
    public void setCommandSet(CommandSet commandSet) {
        if (commandSet == null) {
            throw new NullPointerException(strings[2]);
        }
        this.commandSet = commandSet;
        // Keeps the sequence parser in step with the command set: it runs in VT52 mode exactly
        // when the new set is a VT52Set.
        controlSequence.setVT52Mode(commandSet instanceof VT52Set);
    }

    /**
     * Sends the text to a server.
     */
    public void send(String text) {
        if (text == null) {
            throw new NullPointerException(strings[1]);
        }
        try {
            // Uses the platform default charset; a failing write is stored in exception and
            // reported as an ExceptionEvent instead of being thrown to the caller.
            telnet.getOutputStream().write(text.getBytes());
        } catch (Exception e) {
            exception = e;
            fireEvent(new ExceptionEvent(e));
        }
    }

    /**
     * Sends the char to a server.
     */
    public void send(char ch) {
        try {
            // OutputStream.write(int) sends only the low eight bits, so 'A' (0x41) goes out as
            // 0x41 but the char 0x20AC goes out as 0xAC.
            telnet.getOutputStream().write(ch);
        } catch (Exception e) {
            exception = e;
            fireEvent(new ExceptionEvent(e));
        }
    }

    /**
     * Starts a new sequence; while controlSequence reports one in progress, handleChar appends
     * non-control characters to it instead of printing them.
     */
    public void newSequence() {
        controlSequence.startNew();
    }

    public void breakSequence() {
        controlSequence.reset();
    }

    public CellAttributes getCellAttributes() {
        return cellAttributes;
    }

    /**
     * Sets the cell attributes.
     *
     * @param cellAttributes
     *         The cell attributes.
     */
    public void setCellAttributes(CellAttributes cellAttributes) {
        if (cellAttributes == null) {
            throw new NullPointerException(strings[0]);
        }
        this.cellAttributes = cellAttributes;
    }

    /**
     * Connection state changes need no action and are not passed on to observers.
     */
    public void connected(TelnetConnectedEvent e) {
    }

    public void disconnected(TelnetDisconnectedEvent e) {
    }

    /**
     * Answers the server's DO requests: echo and terminal type are accepted with WILL, window size
     * is accepted and the size sent at once, and every other option is refused with WONT.
     */
    public void doOption(DoOptionEvent e) {
        TelnetOption option = e.getOption();
        switch (option.getOptionCode()) {

            // echo
            case 1:

            // terminal type
            case 24:
                // Reached for both echo and terminal type, since the echo case has no break.
                replyWillOption(option, true);
                break;

            // window size
            case 31:
                replyWillOption(option, true);
                // The size follows WILL without waiting for the server's subnegotiation request; a
                // later request is answered again through doSubOption.
                sendWindowSize();
                break;

            default:
                telnet.sendWontOption(option);
        }
    }

    /**
     * Every DONT is answered with WONT; the echo case and the default branch both end in
     * sendWontOption.
     */
    public void dontOption(DontOptionEvent e) {
        TelnetOption option = e.getOption();
        switch (option.getOptionCode()) {

            // echo
            case 1:
                replyWillOption(option, false);
                break;

            default:
                telnet.sendWontOption(option);
        }
    }

    /**
     * Echo and suppress-go-ahead offers are accepted with DO; any other offer gets DONT.
     */
    public void willOption(WillOptionEvent e) {
        TelnetOption option = e.getOption();
        switch (option.getOptionCode()) {

            // echo
            case 1:
                requestOption(option, true);
                break;

            // suppress go ahead
            case 3:
                requestOption(option, true);
                break;

            default:
                telnet.sendDontOption(option);
        }
    }

    /**
     * Every WONT is acknowledged with DONT, through requestOption for echo and suppress-go-ahead
     * and directly for other options.
     */
    public void wontOption(WontOptionEvent e) {
        TelnetOption option = e.getOption();
        switch (option.getOptionCode()) {

            // echo
            case 1:
                requestOption(option, false);
                break;

            // suppress go ahead
            case 3:
                requestOption(option, false);
                break;

            default:
                telnet.sendDontOption(option);
        }
    }

    /**
     * Replies to subnegotiation requests for terminal type and window size; requests for any other
     * option are ignored.
     */
    public void doSubOption(DoSubOptionEvent e) {
        TelnetOption option = e.getOption();
        switch (option.getOptionCode()) {

            // terminal type
            case 24:
                sendTerminalType();
                break;

            // window size
            case 31:
                sendWindowSize();
                break;

            default:
        }
    }

    /**
     * Interprets a text received from a server.
     */
    public void dataReceived(TelnetDataReceivedEvent e) {
        // Characters are handled in order on the caller's thread, so all screen changes and
        // observer notifications for this data have happened when the method returns.
        if (e == null) {
            throw new NullPointerException(strings[7]);
        }
        String d = e.getData();
        if (d == null) {
            throw new NullPointerException(strings[6]);
        }
        for (int i = 0, l = d.length(); i < l; i++) {
            handleChar(d.charAt(i));
        }
    }

    private void handleChar(char ch) {
        // Control characters are checked first, so one arriving inside a sequence is executed at
        // once without going through controlSequence; handleChar itself leaves the partial
        // sequence untouched.
        if (commandSet.isControlChar(ch)) {
            dispatchCommand(charToString(ch), null);

        } else if (controlSequence.inProgress()) {
            appendToSequence(ch);

        } else {
            printChar(ch);
        }
    }

    private void appendToSequence(char ch) {
        controlSequence.append(ch);
        // Characters are only collected until controlSequence reports the sequence complete; the
        // command is then looked up by its canonical form with the parameters parsed from it.
        if (!controlSequence.isComplete()) {
            return;
        }
        dispatchCommand(
                controlSequence.getCanonicalForm(),
                controlSequence.getParameters()
        );
    }

    private void dispatchCommand(String command, int[] params) {
        // The same string serves as the observed name and the lookup key; params is null for
        // single control characters.
        executeCommand(command, command, params);
    }

    private void executeCommand(String observableCommand, String command, int[] params) {
        // Observers get the CommandEvent before the command runs, so they learn of it before its
        // screen effects.
        setChanged();
        notifyObservers(new CommandEvent(observableCommand, command));
        Screen.Cursor cursor = screen.getCursor();
        int row = cursor.row();
        int col = cursor.column();
        // The command is looked up by the observed name and receives this terminal, so it may
        // change any state the public methods reach.
        commandSet.getCommand(observableCommand).execute(params, this);
        // a pending autowrap ends when the cursor moves
        if (cursor.row() != row || cursor.column() != col) {
            wrapPending = false;
        }
    }

    private String charToString(char ch) {
        return String.valueOf(ch);
    }

    private void printChar(char ch) {
        Screen.Cursor cursor = screen.getCursor();
        // the last column is written; the next printable character wraps
        if (wrapPending && autoWrapMode) {
            // Deferred wrap: only with autowrap on, the cursor's scrollUp and then moveHome are
            // called before the character is placed; with autowrap off no wrap step is taken.
            cursor.scrollUp();
            cursor.moveHome();
        }
        Cell cell = cursor.getCell();
        // The character is translated by the active set, so the same input can store a different
        // value with g1 active than with g0.
        cell.setValue(charSet.encode(ch));
        cell.setAttributes(cellAttributes);
        int row = cursor.row();
        int col = cursor.column();
        // Recomputed for every printed character: writing at column getMaxCol() sets it, and
        // writing anywhere else clears it, including the first character after a wrap.
        wrapPending = col == screen.getMaxCol();
        cursor.moveRight(1);
        // The event carries the position written, captured before moveRight changed it.
        fireEvent(new CellEvent(row, col));
    }

    private void fireEvent(TerminalEvent event) {
        // Observable notifies only when its changed flag is set and clears the flag afterwards, so
        // each notification needs its own setChanged.
        setChanged();
        notifyObservers(event);
    }

    private void requestOption(TelnetOption option, boolean request) {
        // true asks the server to enable the option (DO), false asks it not to (DONT).
        if (request) {
            telnet.sendDoOption(option);

        } else {
            telnet.sendDontOption(option);
        }
    }

    private void replyWillOption(TelnetOption option, boolean reply) {
        // true agrees to enable the option here (WILL), false refuses (WONT).
        if (reply) {
            telnet.sendWillOption(option);

        } else {
            telnet.sendWontOption(option);
        }
    }

    /**
     * Sends the terminal-type reply: SB with option 24, the 0 byte that is the IS code of that
     * subnegotiation, the type in the platform default charset, then SE.
     */
    private void sendTerminalType() {
        try {
            // subnegotiation begin (SB) for the terminal type option
            telnet.sendCommand(250, 24);
            telnet.getOutputStream().write(0);
            telnet.getOutputStream().write(terminalType.getBytes());
            // subnegotiation end (SE)
            telnet.sendCommand(240);
        } catch (IOException e) {
            exception = e;
            fireEvent(new ExceptionEvent(e));
        }
    }

    /**
     * Sends width then height, each as two bytes from toBytes, between SB 31 and SE; if
     * getMaxCol() is 80 and getMaxRow() is 24, the payload is 00 50 00 18.
     */
    private void sendWindowSize() {
        try {
            // subnegotiation begin (SB) for the window size option
            telnet.sendCommand(250, 31);
            telnet.getOutputStream().write(toBytes(screen.getMaxCol()));
            telnet.getOutputStream().write(toBytes(screen.getMaxRow()));
            // subnegotiation end (SE)
            telnet.sendCommand(240);
        } catch (IOException e) {
            exception = e;
            fireEvent(new ExceptionEvent(e));
        }
    }

    // Two bytes, high byte first.
    private byte[] toBytes(int i) {
        // Only the low 16 bits survive: 300 gives 0x01, 0x2C, and 65536 gives 0x00, 0x00.
        byte[] bytes = new byte[2];
        bytes[0] = (byte) (i >> 8);
        bytes[1] = (byte) i;
        return bytes;
    }

    /**
     * Messages for the NullPointerExceptions thrown by the null checks, each check using a fixed
     * index; filled in the static initializer.
     */
    private static final String[] strings;

    public static int guard;

    static {
        // Each string is rebuilt by XORing every character with one of five keys picked by its
        // index modulo 5 and then interned; the first result becomes DEFAULT_NAME, and the next
        // nine fill strings[0] to strings[8] in order.
        String encoded = "";
        String decoded = encoded;
        {
            char[] chars = encoded.toCharArray();
            for (int i = 0, length = chars.length; i < length; i++) {
                char ch = (char) (chars[i] ^ 0);
                switch (i % 5) {
                    case 0:
                        ch ^= 100;
                        break;
                    case 1:
                        ch ^= 62;
                        break;
                    case 2:
                        ch ^= 42;
                        break;
                    case 3:
                        ch ^= 32;
                        break;
                    default:
                        ch ^= 127;
                        break;
                }
                chars[i] = ch;
            }
            decoded = new String(chars).intern();
        }
        // DEFAULT_NAME is final, so it is assigned exactly once here, before any constructor can
        // use it.
        DEFAULT_NAME = decoded;
        encoded = "";
        decoded = encoded;
        {
            char[] chars = encoded.toCharArray();
            for (int i = 0, length = chars.length; i < length; i++) {
                char ch = (char) (chars[i] ^ 0);
                switch (i % 5) {
                    case 0:
                        ch ^= 100;
                        break;
                    case 1:
                        ch ^= 62;
                        break;
                    case 2:
                        ch ^= 42;
                        break;
                    case 3:
                        ch ^= 32;
                        break;
                    default:
                        ch ^= 127;
                        break;
                }
                chars[i] = ch;
            }
            decoded = new String(chars).intern();
        }
        // Created after DEFAULT_NAME and sized for the nine messages assigned below.
        strings = new String[9];
        strings[0] = decoded;
        encoded = "";
        decoded = encoded;
        {
            char[] chars = encoded.toCharArray();
            for (int i = 0, length = chars.length; i < length; i++) {
                char ch = (char) (chars[i] ^ 0);
                switch (i % 5) {
                    case 0:
                        ch ^= 100;
                        break;
                    case 1:
                        ch ^= 62;
                        break;
                    case 2:
                        ch ^= 42;
                        break;
                    case 3:
                        ch ^= 32;
                        break;
                    default:
                        ch ^= 127;
                        break;
                }
                chars[i] = ch;
            }
            decoded = new String(chars).intern();
        }
        strings[1] = decoded;
        encoded = "";
        decoded = encoded;
        {
            char[] chars = encoded.toCharArray();
            for (int i = 0, length = chars.length; i < length; i++) {
                char ch = (char) (chars[i] ^ 0);
                switch (i % 5) {
                    case 0:
                        ch ^= 100;
                        break;
                    case 1:
                        ch ^= 62;
                        break;
                    case 2:
                        ch ^= 42;
                        break;
                    case 3:
                        ch ^= 32;
                        break;
                    default:
                        ch ^= 127;
                        break;
                }
                chars[i] = ch;
            }
            decoded = new String(chars).intern();
        }
        strings[2] = decoded;
        encoded = "";
        decoded = encoded;
        {
            char[] chars = encoded.toCharArray();
            for (int i = 0, length = chars.length; i < length; i++) {
                char ch = (char) (chars[i] ^ 0);
                switch (i % 5) {
                    case 0:
                        ch ^= 100;
                        break;
                    case 1:
                        ch ^= 62;
                        break;
                    case 2:
                        ch ^= 42;
                        break;
                    case 3:
                        ch ^= 32;
                        break;
                    default:
                        ch ^= 127;
                        break;
                }
                chars[i] = ch;
            }
            decoded = new String(chars).intern();
        }
        strings[3] = decoded;
        encoded = "";
        decoded = encoded;
        {
            char[] chars = encoded.toCharArray();
            for (int i = 0, length = chars.length; i < length; i++) {
                char ch = (char) (chars[i] ^ 0);
                switch (i % 5) {
                    case 0:
                        ch ^= 100;
                        break;
                    case 1:
                        ch ^= 62;
                        break;
                    case 2:
                        ch ^= 42;
                        break;
                    case 3:
                        ch ^= 32;
                        break;
                    default:
                        ch ^= 127;
                        break;
                }
                chars[i] = ch;
            }
            decoded = new String(chars).intern();
        }
        strings[4] = decoded;
        encoded = "";
        decoded = encoded;
        {
            char[] chars = encoded.toCharArray();
            for (int i = 0, length = chars.length; i < length; i++) {
                char ch = (char) (chars[i] ^ 0);
                switch (i % 5) {
                    case 0:
                        ch ^= 100;
                        break;
                    case 1:
                        ch ^= 62;
                        break;
                    case 2:
                        ch ^= 42;
                        break;
                    case 3:
                        ch ^= 32;
                        break;
                    default:
                        ch ^= 127;
                        break;
                }
                chars[i] = ch;
            }
            decoded = new String(chars).intern();
        }
        strings[5] = decoded;
        encoded = "";
        decoded = encoded;
        {
            char[] chars = encoded.toCharArray();
            for (int i = 0, length = chars.length; i < length; i++) {
                char ch = (char) (chars[i] ^ 0);
                switch (i % 5) {
                    case 0:
                        ch ^= 100;
                        break;
                    case 1:
                        ch ^= 62;
                        break;
                    case 2:
                        ch ^= 42;
                        break;
                    case 3:
                        ch ^= 32;
                        break;
                    default:
                        ch ^= 127;
                        break;
                }
                chars[i] = ch;
            }
            decoded = new String(chars).intern();
        }
        // strings[6] and strings[7] are the messages for dataReceived's null-data and null-event
        // checks.
        strings[6] = decoded;
        encoded = "";
        decoded = encoded;
        {
            char[] chars = encoded.toCharArray();
            for (int i = 0, length = chars.length; i < length; i++) {
                char ch = (char) (chars[i] ^ 0);
                switch (i % 5) {
                    case 0:
                        ch ^= 100;
                        break;
                    case 1:
                        ch ^= 62;
                        break;
                    case 2:
                        ch ^= 42;
                        break;
                    case 3:
                        ch ^= 32;
                        break;
                    default:
                        ch ^= 127;
                        break;
                }
                chars[i] = ch;
            }
            decoded = new String(chars).intern();
        }
        strings[7] = decoded;
        encoded = "";
        decoded = encoded;
        {
            char[] chars = encoded.toCharArray();
            for (int i = 0, length = chars.length; i < length; i++) {
                char ch = (char) (chars[i] ^ 0);
                switch (i % 5) {
                    case 0:
                        ch ^= 100;
                        break;
                    case 1:
                        ch ^= 62;
                        break;
                    case 2:
                        ch ^= 42;
                        break;
                    case 3:
                        ch ^= 32;
                        break;
                    default:
                        ch ^= 127;
                        break;
                }
                chars[i] = ch;
            }
            decoded = new String(chars).intern();
        }
        // Last message, used by setG1's null check.
        strings[8] = decoded;
    }

}
