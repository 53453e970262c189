package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A terminal mode of a pty request (RFC 4254 section 8): an opcode and its uint32 argument.
 */
public abstract class TerminalMode {

    private final long value;

    protected TerminalMode(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    /** ECHO (53): echo input characters. */
    public static class Echo extends TerminalMode {
        public Echo(long value) {
            super(value);
        }
    }

    /** TTY_OP_ISPEED (128): input baud rate. */
    public static class InputSpeed extends TerminalMode {
        public InputSpeed(long value) {
            super(value);
        }
    }

    /** TTY_OP_OSPEED (129): output baud rate. */
    public static class OutputSpeed extends TerminalMode {
        public OutputSpeed(long value) {
            super(value);
        }
    }

    /** The assemblers of the modes above. */
    public static TerminalModeAssembler[] assemblers() {
        return new TerminalModeAssembler[] {
            new Assembler(53, Echo.class), new Assembler(128, InputSpeed.class), new Assembler(129, OutputSpeed.class)};
    }

    /**
     * Writes a mode as its opcode and uint32 value, and reads the value after the opcode.
     */
    public static class Assembler extends TerminalModeAssembler {
        private final int code;
        private final Class<? extends TerminalMode> modeClass;

        public Assembler(int code, Class<? extends TerminalMode> modeClass) {
            this.code = code;
            this.modeClass = modeClass;
        }

        public int getModeCode() {
            return code;
        }

        public Class getModeClass() {
            return modeClass;
        }

        public void storeMode(TerminalMode mode, OutputStream out) throws IOException {
            assertIsSupported(mode);
            out.write(code);
            SshUint32.writeLongTo(mode.getValue(), out);
        }

        public TerminalMode restoreMode(InputStream in) throws IOException {
            long value = SshUint32.readLongFrom(in);
            try {
                return modeClass.getConstructor(long.class).newInstance(value);
            } catch (ReflectiveOperationException e) {
                throw new IOException(e.toString(), e);
            }
        }
    }
}
