/*
 * Base for the message codecs that work line by line: subclasses read a message through readLine
 * and write their text followed by the EOL byte. The charset constant is used for both directions.
 * It lets each codec handle only its own fields.
 */
package com.elrorio.inet.scp.protocol.marshaling;

import com.elrorio.inet.scp.protocol.messages.Message;
import com.elrorio.util.StringUtils;
import com.elrorio.util.codec.Codec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class CodecBase implements Codec<Message> {

    protected static final char EOL = '\n';
    protected static final String SPACE = " ";
    protected static final String CHARSET = decode("", 8, 105, 64, 45, 73);
    

    /**
     * Reads bytes one at a time until a newline or the end of the stream, and drops the newline. A
     * stream already at its end gives an empty line, not an error.
     */
    protected String readLine(InputStream stream) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int b;
        while ((!eof(b = stream.read())) && (b != EOL)) {
            baos.write(b);
        }
        return StringUtils.newString(baos.toByteArray(), CHARSET);
    }
    
    protected boolean eof(int b) {
        return b == -1;
    }

    // Decodes a string stored XOR-ed with a repeating five-value key.
    static String decode(String encoded, int... key) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        }
        return new String(chars).intern();
    }

}
