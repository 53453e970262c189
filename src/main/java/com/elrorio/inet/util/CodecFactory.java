package com.elrorio.inet.util;

/**
 * Chooses the codec for a Content-Transfer-Encoding value or an RFC 2047 method letter.
 */
public class CodecFactory {

    private CodecFactory() {
    }

    /** Returns the codec, or null for identity encodings, unknown names and null. */
    public static Codec getCodec(String name) {
        if (name == null) {
            return null;
        }
        String n = name.trim().toLowerCase();
        if (n.equals("base64") || n.equals("b")) {
            return new Base64();
        }
        if (n.equals("quoted-printable") || n.equals("q")) {
            return new QuotedPrintable();
        }
        if (n.equals("x-uuencode") || n.equals("uuencode") || n.equals("x-uue")) {
            return new Uuencode();
        }
        return null;
    }
}
