package com.elrorio.inet.file;

/**
 * Access control of a file.
 */
public class JAcl {

    /**
     * The access a file is opened for, as a bit mask of permissions.
     */
    public static class Mask {

        private final int bits;

        public Mask(int bits) {
            this.bits = bits;
        }

        public int getBits() {
            return bits;
        }
    }
}
