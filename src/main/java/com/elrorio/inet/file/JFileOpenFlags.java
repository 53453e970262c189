/*
 * Wraps an int bit mask of file-open options; the constants are distinct powers of two, combined
 * with | and tested by contains.
 */
package com.elrorio.inet.file;

/**
 * How a file is opened: a combination of the constants below.
 */
public class JFileOpenFlags {

    public static final int READ = 1;
    public static final int WRITE = 2;
    public static final int APPEND = 4;
    public static final int CREATE = 8;
    public static final int TRUNCATE = 16;
    public static final int EXCLUSIVE = 32;

    private final int flags;

    public JFileOpenFlags(int flags) {
        this.flags = flags;
    }

    /**
     * True only when every bit of the argument is set: flags 3 contains READ | WRITE, flags 1 does
     * not.
     */
    public boolean contains(int flag) {
        return (flags & flag) == flag;
    }

    @Override
    public String toString() {
        return Integer.toBinaryString(flags);
    }
}
