/*
 * Keeps bytes in an array that grows on demand, with a separate length marking how much of it is
 * in use; appends, searches and copies all work only on those first length bytes. Strings are
 * converted to bytes in a named charset through StringUtils before appending, searching or prefix
 * checks, and text comes back out through String constructors. Searches scan naively, trying the
 * pattern at each start position in turn. getBuffer and toByteArray return copies, so later
 * appends do not change them.
 */
package com.elrorio.util;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * A growable array of bytes that can be searched.
 */
public class ByteBuffer {

    private byte[] data;
    private int length;

    public ByteBuffer() {
        data = new byte[64];
    }

    /**
     * Clones the argument, so the caller's array stays separate; capacity then equals the length,
     * so the first append grows it.
     */
    public ByteBuffer(byte[] bytes) {
        data = bytes.clone();
        length = bytes.length;
    }

    public ByteBuffer append(byte[] bytes) {
        return append(bytes, 0, bytes.length);
    }

    private ByteBuffer append(byte[] bytes, int start, int count) {
        // Growth doubles the capacity, or jumps straight to the needed size if that is larger:
        // with 64 of 64 bytes used, a 200-byte append grows the array to 264.
        if (length + count > data.length) {
            data = Arrays.copyOf(data, Math.max(data.length * 2, length + count));
        }
        System.arraycopy(bytes, start, data, length, count);
        length += count;
        return this;
    }

    public ByteBuffer append(ByteBuffer buffer) {
        return append(buffer.data, 0, buffer.length);
    }

    public ByteBuffer append(char c) {
        // The char is cast to one byte, keeping only its low 8 bits.
        return append(new byte[] {(byte) c});
    }

    public ByteBuffer append(String s, String charset) throws UnsupportedEncodingException {
        return append(StringUtils.getBytes(s, charset));
    }

    public int indexOf(byte b) {
        return indexOf(new byte[] {b}, 0);
    }

    public int indexOf(byte[] pattern) {
        return indexOf(pattern, 0);
    }

    /** Returns the first index at or after from where the pattern starts, or -1. */
    public int indexOf(byte[] pattern, int from) {
        // The bound i + pattern.length <= length keeps matching inside the used bytes; an empty
        // pattern matches at from whenever from <= length.
        for (int i = from; i + pattern.length <= length; i++) {
            if (regionMatches(i, pattern)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOf(String s, String charset) throws UnsupportedEncodingException {
        return indexOf(StringUtils.getBytes(s, charset));
    }

    public boolean startsWith(String s, String charset) throws UnsupportedEncodingException {
        byte[] prefix = StringUtils.getBytes(s, charset);
        // Checking the length first keeps regionMatches from reading past the used bytes.
        return prefix.length <= length && regionMatches(0, prefix);
    }

    private boolean regionMatches(int offset, byte[] pattern) {
        for (int j = 0; j < pattern.length; j++) {
            if (data[offset + j] != pattern[j]) {
                return false;
            }
        }
        return true;
    }

    public ByteBuffer getBuffer(int from) {
        return getBuffer(from, length);
    }

    public ByteBuffer getBuffer(int from, int to) {
        // Copies from (inclusive) up to to (exclusive) into a new buffer.
        return new ByteBuffer(Arrays.copyOfRange(data, from, to));
    }

    public int length() {
        return length;
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(data, length);
    }

    @Override
    public String toString() {
        // Decodes with the platform's default charset.
        return new String(data, 0, length);
    }

    public String toString(String charset) throws UnsupportedEncodingException {
        return new String(data, 0, length, charset);
    }
}
