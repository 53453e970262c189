/*
 * Converts bytes to and from uuencoded characters, storing each 6-bit value as that value plus a
 * space, with zero written as a backquote. encode emits, for each chunk of up to 45 bytes, a
 * length character and then four characters per three input bytes, and ends with a zero-length
 * marker. decode first filters the input to the printable range, then reads length-led lines until
 * that marker or the end of the input.
 */
package com.elrorio.inet.util;

import java.io.ByteArrayOutputStream;

/**
 * uuencode: lines of up to 45 bytes, each led by its length character. The lines are
 * written one after another; the caller breaks them, and decoding skips line breaks.
 */
public class Uuencode implements Codec {

    private static final int LINE_BYTES = 45;

    public char[] encode(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int start = 0; start < data.length; start += LINE_BYTES) {
            // The last chunk may be short: 100 bytes give chunks of 45, 45 and 10.
            int n = Math.min(LINE_BYTES, data.length - start);
            sb.append(toChar(n));
            for (int i = start; i < start + n; i += 3) {
                int b0 = data[i] & 0xFF;
                // Bytes missing from a final partial group are padded with zero, so 10 bytes still
                // make 4 groups (16 characters); the length character tells decode how many to
                // keep.
                int b1 = i + 1 < start + n ? data[i + 1] & 0xFF : 0;
                int b2 = i + 2 < start + n ? data[i + 2] & 0xFF : 0;
                sb.append(toChar(b0 >> 2)).append(toChar(((b0 << 4) | (b1 >> 4)) & 63))
                        .append(toChar(((b1 << 2) | (b2 >> 6)) & 63)).append(toChar(b2 & 63));
            }
        }
        // A zero-length character ends the data; for empty input it is the only output, a single
        // backquote.
        sb.append(toChar(0));
        return sb.toString().toCharArray();
    }

    private static char toChar(int sixBits) {
        return sixBits == 0 ? '`' : (char) (sixBits + ' ');
    }

    public byte[] decode(char[] data) throws Exception {
        StringBuilder chars = new StringBuilder();
        for (char c : data) {
            // Spaces, line breaks and anything above the backquote are dropped before decoding.
            if (c > ' ' && c <= '`') {
                chars.append(c);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < chars.length()) {
            // & 63 maps the backquote (96 - 32 = 64) back to zero, so the end marker reads as n ==
            // 0.
            int n = (chars.charAt(pos++) - ' ') & 63;
            if (n == 0) {
                break;
            }
            // Groups needed for n bytes, rounded up: n = 10 gives 4 groups. The check throws if
            // the remaining characters cannot hold them.
            int groups = (n + 2) / 3;
            if (pos + groups * 4 > chars.length()) {
                throw new Exception("uuencoded data is cut short");
            }
            for (int g = 0; g < groups; g++, pos += 4) {
                int c0 = (chars.charAt(pos) - ' ') & 63;
                int c1 = (chars.charAt(pos + 1) - ' ') & 63;
                int c2 = (chars.charAt(pos + 2) - ' ') & 63;
                int c3 = (chars.charAt(pos + 3) - ' ') & 63;
                int[] bytes = {(c0 << 2) | (c1 >> 4), ((c1 << 4) | (c2 >> 2)) & 0xFF, ((c2 << 6) | c3) & 0xFF};
                // Counting n down stops after the line's last real byte, so the padding bytes of a
                // final group are not written.
                for (int k = 0; k < 3 && n > 0; k++, n--) {
                    out.write(bytes[k]);
                }
            }
        }
        return out.toByteArray();
    }
}
