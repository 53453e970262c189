/*
 * Turns header text into encoded words that fit a header line, and turns such words back into
 * text. encode measures each candidate piece with encodeWord, growing the piece one character at a
 * time, and joins the longest pieces that stay under the line budget. getDecodedValue finds every
 * start and end token position, pairs them into candidate words, checks each against two patterns
 * and swaps it for getDecodedWord's output. decode handles only the first run of encoded words and
 * throws on failure. The methods read tokens, charset names and patterns from the static strings
 * table, which is built once when the class loads.
 */
package com.elrorio.inet.mime;

import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.Codec;
import com.elrorio.inet.util.CodecFactory;
import com.elrorio.inet.util.QuotedPrintable;

import java.io.UnsupportedEncodingException;
import java.util.Vector;
import java.util.regex.Pattern;

public class RFC2047Encoder
{

    /**
     * Returns one encoded word if it fits, else a run of words, each shorter than 75 minus
     * headerlength. Example: headerlength 20 gives a budget of 55. With a pass-through charset, a
     * 120-character string is cut into pieces of 54, 54 and 12 characters, because a 55-character
     * piece reaches the budget and is backed off by one. Encoded pieces are separated by single
     * spaces; pass-through pieces are joined directly. A headerlength of 75 or more throws before
     * any work is done.
     */
    public static String encode(String string, String charset, int headerlength) throws UnsupportedEncodingException
    {
        boolean unencoded = false;
        if (headerlength >= 75)
        {
            throw new UnsupportedEncodingException(strings[3]);
        }
        String encodedWord = encodeWord(string, charset);

        // Budget for one word; every comparison below requires a word strictly shorter than this.
        int total = 75 - headerlength;

        // charsets that encodeWord leaves as they are get no separating space
        if (charset == null || charset.equalsIgnoreCase(strings[1]) || charset.equalsIgnoreCase(strings[2]))
        {
            unencoded = true;
        }
        if (encodedWord.length() < total)
        {
            return encodedWord;
        }

        StringBuffer buffer = new StringBuffer();

        char[] chars = string.toCharArray();
        int start = 0;
        int end;
        // Each pass encodes chars[start, start+end) from scratch, so the work per piece grows with
        // the square of its length; end restarts at 1 after every split.
        for (end = 1; end <= chars.length - start;)
        {
            String subStr = new String(chars, start, end);
            String encodedStr = encodeWord(subStr, charset);
            int encodedStrLen = encodedStr.length();
            // The fit test runs before the last-piece test, so a final piece that reaches the
            // budget is still split, and the shorter remainder is handled on a later pass.
            if (encodedStrLen >= total)
            {
                // a character that does not fit alone still makes a word of its own
                if (end > 1)
                {
                    end--;
                }
                // Re-encodes the shortened piece, because encodedStr still holds the version that
                // did not fit.
                subStr = new String(chars, start, end);
                encodedStr = encodeWord(subStr, charset);
                start += end;
                buffer.append(encodedStr);
                if (!unencoded)
                {
                    // space needed between words only
                    buffer.append(" ");
                }
                end = 1;
            }
            else if (start + end == chars.length)
            {
                // the last piece, checked like the others, fits
                buffer.append(encodedStr);
                encodedWord = buffer.toString();
                break;
            }
            else
            {
                end++;
            }
        }
        // without a break, the last character was a word of its own: drop the space after it
        if (end > chars.length - start)
        {
            if (!unencoded)
            {
                buffer.setLength(buffer.length() - 1);
            }
            encodedWord = buffer.toString();
        }
        return encodedWord;
    }

    /**
     * Wraps text as one Base64 word: start token, charset, separator, the Base64 of the text's
     * bytes in that charset, then the end token. A null charset, or either pass-through name
     * matched ignoring case, returns the text unchanged. An unknown charset name makes getBytes
     * throw UnsupportedEncodingException.
     */
    private static String encodeWord(String string, String charset) throws UnsupportedEncodingException
    {
        StringBuffer buffer = new StringBuffer();
        char[] encoded;
        byte[] bytes;
        if (charset == null)
        {
            buffer.append(string);
            return buffer.toString();
        }

        if (charset.equalsIgnoreCase(strings[2]))
        {
            buffer.append(string);
            return buffer.toString();
        }

        if (charset.equalsIgnoreCase(strings[1]))
        {
            buffer.append(string);
        }
        else
        {
            Base64 encoder = new Base64();
            buffer.append(strings[0]);
            buffer.append(charset);
            buffer.append(strings[10]);
            // The bytes come from the given charset, so the word's length grows with the bytes per
            // character, and that length is what encode checks against its budget.
            bytes = string.getBytes(charset);
            encoded = encoder.encode(bytes);
            buffer.append(new String(encoded));
            buffer.append(strings[8]);
        }

        return buffer.toString();
    }

    /**
     * Replaces each recognised encoded word in s with its decoded text and leaves the rest as is.
     * Each start position is paired with the first end position at least 7 characters after it
     * whose word matches either pattern. endOfLast then skips any start that lies inside a word
     * already replaced. Before any pairing, every match of strings[4] in the result is replaced
     * with strings[7].
     */
    public static String getDecodedValue(String s)
    {
        String result = s.replaceAll(strings[4], strings[7]);
        Vector starts = findEncodedWordStarts(s);
        Vector ends = findEncodedWordEnds(s);
        int endOfLast = 0;
        Pattern pattern = Pattern.compile(strings[6], Pattern.CASE_INSENSITIVE);
        Pattern patternTwo = Pattern.compile(strings[5], Pattern.CASE_INSENSITIVE);
        for (int i = 0; i < starts.size(); i++)
        {
            int matchPos = (Integer) starts.get(i);
            for (int j = 0; j < ends.size(); j++)
            {
                int endPos = (Integer) ends.get(j);

                // 7 is the minimum length of the simplest encoded word we could
                // imagine...
                if (endPos >= matchPos && (endPos - matchPos >= 7))
                {
                    // The word keeps two characters from the end token's position onward.
                    String word = s.substring(matchPos, endPos + 2);
                    if (matchPos >= endOfLast)
                    {
                        boolean matcher = pattern.matcher(word).matches();
                        boolean matcherTwo = false;
                        if (!matcher)
                        {
                            matcherTwo = patternTwo.matcher(word).matches();
                        }
                        if (matcher || matcherTwo)
                        {
                            endOfLast = endPos;
                            // String.replace changes every occurrence of the same word text at
                            // once, not only the one at this position.
                            result = result.replace(word, getDecodedWord(word));
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Lists each index where the end token starts, in ascending order. Each search resumes after
     * the previous match, so occurrences never overlap. The loop ends when indexOf returns -1.
     */
    private static Vector findEncodedWordEnds(String s)
    {
        String currentToken = strings[8];
        Vector v = new Vector();
        int current = s.indexOf(currentToken);
        while (current < s.length())
        {
            if (current == -1)
            {
                return v;
            }
            v.add(new Integer(current));
            current = s.indexOf(currentToken, current + currentToken.length());
        }
        return v;
    }

    /**
     * Same scan as findEncodedWordEnds, applied to the start token.
     */
    private static Vector findEncodedWordStarts(String s)
    {
        String currentToken = strings[0];
        Vector v = new Vector();
        int current = s.indexOf(currentToken);
        while (current < s.length())
        {
            if (current == -1)
            {
                return v;
            }
            v.add(new Integer(current));
            current = s.indexOf(currentToken, current + currentToken.length());
        }
        return v;
    }

    /**
     * Splits one word into a charset, a one-character method and the data, using the positions of
     * its markers. It then picks a Codec for the method and decodes the data into text in that
     * charset. Any exception during decoding or conversion returns the word unchanged. This
     * includes the case where no Codec was found: decoded stays null and the exception from the
     * String constructor is caught too.
     */
    public static String getDecodedWord(String encodedWord)
    {
        byte[] decoded = null;
        int begin = encodedWord.indexOf("") + 1;
        int nextQu = encodedWord.indexOf("", begin);
        int endquote = nextQu + 1;
        int bytesStart = endquote + 2;
        // The data ends at the first end token after the data starts.
        int endword = encodedWord.indexOf(strings[8], bytesStart);

        String charset = encodedWord.substring(begin, nextQu);
        String method = encodedWord.substring(endquote, endquote + 1);
        String bytes = encodedWord.substring(bytesStart, endword);
        Codec cpoop = CodecFactory.getCodec(method);
        // Q encoding: rewrite underscores before decoding
        if (cpoop instanceof QuotedPrintable)
        {
            if (bytes.indexOf("") != -1)
            {
                char[] cs = bytes.toCharArray();
                StringBuffer ne = new StringBuffer();
                for (int i = 0; i < cs.length; i++)
                {
                    char b = cs[i];
                    if (b == '_')
                    {
                        // Each underscore becomes strings[9]; every other character is copied
                        // unchanged.
                        ne.append(strings[9]);
                    }
                    else
                    {
                        ne.append(b);
                    }
                }
                bytes = ne.toString();
            }
        }
        try
        {
            if (cpoop != null)
            {
                decoded = cpoop.decode(bytes.toCharArray());
            }
            return new String(decoded, charset);
        }
        catch (Exception e)
        {
            return encodedWord;
        }
    }

    /**
     * Decodes the first encoded word, or a run of words not separated by whitespace, and returns
     * only the decoded text, dropping whatever surrounds it. A string with no start token comes
     * back unchanged. Unlike getDecodedWord, it throws UnsupportedEncodingException when no Codec
     * matches or decoding fails. The String constructor throws the same exception when the charset
     * is unknown.
     */
    public static String decode(String theString) throws UnsupportedEncodingException
    {
        String startToken = strings[0];
        String endToken = strings[8];
        byte[] decoded = null;

        int begin = theString.indexOf(startToken);
        if (begin == -1)
        {
            return theString;
        }
        // end points two characters past the first end token after begin.
        int end = theString.indexOf(endToken, begin) + 2;

        // extend over adjacent encoded words until whitespace follows
        while (true)
        {
            try
            {
                int previous = end;
                // charAt throws once end reaches the string's length, and the catch below treats
                // that as the end of the run.
                if (Character.isWhitespace(theString.charAt(end)))
                {
                    break;
                }
                end = theString.indexOf(endToken, end);
                if (end == -1)
                {
                    // With no further end token, the end already found is kept.
                    end = previous;
                    break;
                }
                end += 2;
            }
            catch (IndexOutOfBoundsException e)
            {
                // done
                break;
            }
        }
        // The run may span several words, but the charset, method and data below all come from its
        // first word, because endword is the first end token after the data starts.
        String encodedWord = theString.substring(begin, end);

        int charsetStart = encodedWord.indexOf("") + 1;
        int nextQu = encodedWord.indexOf("", charsetStart);
        int endquote = nextQu + 1;
        int bytesStart = endquote + 2;
        int endword = encodedWord.indexOf(endToken, bytesStart);

        String charset = encodedWord.substring(charsetStart, nextQu);
        String method = encodedWord.substring(endquote, endquote + 1);
        String bytes = encodedWord.substring(bytesStart, endword);

        // selects the proper codec for subsequent decoding
        Codec cpoop = CodecFactory.getCodec(method);
        if (cpoop == null)
        {
            throw new UnsupportedEncodingException(method);
        }
        // Q encoding: rewrite underscores before decoding
        if (cpoop instanceof QuotedPrintable)
        {
            if (bytes.indexOf("") != -1)
            {
                char[] cs = bytes.toCharArray();
                StringBuffer ne = new StringBuffer();
                for (int i = 0; i < cs.length; i++)
                {
                    char b = cs[i];
                    if (b == '_')
                    {
                        ne.append(strings[9]);
                    }
                    else
                    {
                        ne.append(b);
                    }
                }
                bytes = ne.toString();
            }
        }
        try
        {
            decoded = cpoop.decode(bytes.toCharArray());
        }
        catch (Exception e)
        {
            throw new UnsupportedEncodingException();
        }
        return new String(decoded, charset);

    }

    /**
     * Fixed strings read by index across the class. Entries 0 and 8 bound an encoded word, and 10
     * sits between the charset and the Base64 data. Entries 1 and 2 name the pass-through
     * charsets, and 3 is the message for an overlong header. Entries 4 and 7 are the replaceAll
     * pair, 5 and 6 are the word patterns, and 9 replaces underscores.
     */
    private static final String strings[];
    static
    {
        // each entry is xor-decoded with the repeating key 2, 42, 88, 91, 11
        String obfuscated[] = new String[11];

        // The same loop shape repeats for all eleven entries; only the target index changes.
        char[] chars = "".toCharArray();
        for (int j = 0; j < chars.length; j++)
        {
            chars[j] = (char) (chars[j] ^ (j % 5 == 0 ? 2 : j % 5 == 1 ? 42 : j % 5 == 2 ? 88 : j % 5 == 3 ? 91 : 11));
        }
        obfuscated[0] = new String(chars).intern();

        chars = "".toCharArray();
        for (int j = 0; j < chars.length; j++)
        {
            chars[j] = (char) (chars[j] ^ (j % 5 == 0 ? 2 : j % 5 == 1 ? 42 : j % 5 == 2 ? 88 : j % 5 == 3 ? 91 : 11));
        }
        obfuscated[1] = new String(chars).intern();

        chars = "".toCharArray();
        for (int j = 0; j < chars.length; j++)
        {
            chars[j] = (char) (chars[j] ^ (j % 5 == 0 ? 2 : j % 5 == 1 ? 42 : j % 5 == 2 ? 88 : j % 5 == 3 ? 91 : 11));
        }
        obfuscated[2] = new String(chars).intern();

        chars = "".toCharArray();
        for (int j = 0; j < chars.length; j++)
        {
            chars[j] = (char) (chars[j] ^ (j % 5 == 0 ? 2 : j % 5 == 1 ? 42 : j % 5 == 2 ? 88 : j % 5 == 3 ? 91 : 11));
        }
        obfuscated[3] = new String(chars).intern();

        chars = "".toCharArray();
        for (int j = 0; j < chars.length; j++)
        {
            chars[j] = (char) (chars[j] ^ (j % 5 == 0 ? 2 : j % 5 == 1 ? 42 : j % 5 == 2 ? 88 : j % 5 == 3 ? 91 : 11));
        }
        obfuscated[4] = new String(chars).intern();

        chars = "".toCharArray();
        for (int j = 0; j < chars.length; j++)
        {
            chars[j] = (char) (chars[j] ^ (j % 5 == 0 ? 2 : j % 5 == 1 ? 42 : j % 5 == 2 ? 88 : j % 5 == 3 ? 91 : 11));
        }
        obfuscated[5] = new String(chars).intern();

        chars = "".toCharArray();
        for (int j = 0; j < chars.length; j++)
        {
            chars[j] = (char) (chars[j] ^ (j % 5 == 0 ? 2 : j % 5 == 1 ? 42 : j % 5 == 2 ? 88 : j % 5 == 3 ? 91 : 11));
        }
        obfuscated[6] = new String(chars).intern();

        chars = "".toCharArray();
        for (int j = 0; j < chars.length; j++)
        {
            chars[j] = (char) (chars[j] ^ (j % 5 == 0 ? 2 : j % 5 == 1 ? 42 : j % 5 == 2 ? 88 : j % 5 == 3 ? 91 : 11));
        }
        obfuscated[7] = new String(chars).intern();

        chars = "".toCharArray();
        for (int j = 0; j < chars.length; j++)
        {
            chars[j] = (char) (chars[j] ^ (j % 5 == 0 ? 2 : j % 5 == 1 ? 42 : j % 5 == 2 ? 88 : j % 5 == 3 ? 91 : 11));
        }
        obfuscated[8] = new String(chars).intern();

        chars = "".toCharArray();
        for (int j = 0; j < chars.length; j++)
        {
            chars[j] = (char) (chars[j] ^ (j % 5 == 0 ? 2 : j % 5 == 1 ? 42 : j % 5 == 2 ? 88 : j % 5 == 3 ? 91 : 11));
        }
        obfuscated[9] = new String(chars).intern();

        chars = "".toCharArray();
        for (int j = 0; j < chars.length; j++)
        {
            chars[j] = (char) (chars[j] ^ (j % 5 == 0 ? 2 : j % 5 == 1 ? 42 : j % 5 == 2 ? 88 : j % 5 == 3 ? 91 : 11));
        }
        obfuscated[10] = new String(chars).intern();

        // The field is assigned only after all eleven entries are built.
        strings = obfuscated;
    }

    /**
     * Private, so this class of static members cannot be instantiated from other classes.
     */
    private RFC2047Encoder()
    {

    }
}
