package com.elrorio.inet.util;

import java.util.BitSet;

/**
 * QuotedPrintable.class Contains routines for converting to and from
 * quoted-printable
 *
 */
public class QuotedPrintable implements Codec {

    /** Encoded string constants: the line separator to match and the system property holding the output line separator */
    private static final String[] strings = {
            decodeString("".toCharArray()),
            decodeString("".toCharArray())
    };

    /** Special symbols which are always encoded */
    private static BitSet specialChars = new BitSet(256);
    static {
        specialChars.set('!');
        specialChars.set('"');
        specialChars.set('#');
        specialChars.set('$');
        specialChars.set('@');
        specialChars.set('[');
        specialChars.set('\\');
        specialChars.set(']');
        specialChars.set('^');
        specialChars.set('`');
        specialChars.set('{');
        specialChars.set('|');
        specialChars.set('}');
        specialChars.set('~');
    }

    
    /** 
     * Converts byte array to quoted printable char array
     *
     * @param buf array of bytes
     * @return array of chars which represents quoted printable encoding
     */
    public char[] encode(byte[] buf) {
        char[] out = null;
        int column = 0;
        int i, j;
        char[] alphabet = new char[] { '0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
        char[] space  = strings[0].toCharArray();

        if( buf.length == 1 )
            out = new char[4];
        else
            out = new char[(int)(buf.length * 4.0)];

        // The first position is a placeholder which is dropped at the end
        j = 1;

        for( i = 0; i < buf.length; i++ ) {
            char c = (char)buf[i];
            if( c == space[0] && matchesAt(buf, i, space) ) {
                // Whitespace before a line break is encoded
                if( out[j-1] == 0x20 ) {
                    out[j-1] = '=';
                    out[j++] = '2';
                    out[j++] = '0';
                }
                if( out[j-1] == 0x09 ) {
                    out[j-1] = '=';
                    out[j++] = '0';
                    out[j++] = '9';
                }
                out[j++] = 0x0D;
                out[j++] = 0x0A;
                i += space.length - 1;
                column +=  (j - column);
            } else if((c < 0x20 && c != 0x09) ||  c > 126 || c == '=' || specialChars.get(c)) {
                out[j++] = '=';
                out[j++] = alphabet[(c & 0xF0) >>> 4];
                out[j++] = alphabet[c & 0x0F];
            } else {
                out[j++] = (char)buf[i];
            }
            
            // Soft line breaking
            if( j > column + 70 ) {
                out[j++] = '=';
                out[j++] = 0x0D;
                out[j++] = 0x0A;
                column +=  (j - column);
            }

            // Reallocation is needed
            if( j > out.length - 5 ) {
                char[] tmp = new char[out.length + 500];
                System.arraycopy(out, 0, tmp, 0, j);
                out = tmp;
            } // End of if
        } // End of for

        // Whitespace at the very end of the data is encoded
        if( j > 1 && (out[j-1] == 0x20 || out[j-1] == 0x09) ) {
            char w = out[j-1];
            out[j-1] = '=';
            out[j++] = alphabet[(w & 0xF0) >>> 4];
            out[j++] = alphabet[w & 0x0F];
        }
        
        char[] tmp = new char[j-1];
        if(tmp.length > 0)
           System.arraycopy(out, 1, tmp, 0, j-1);
        out = tmp;
        
        return out;
    }

    /** 
     * Converts char array with quoted printable encoding to byte array
     *
     * @param buf array of chars containing quoted printable
     * @return a byte array containing decoded data
     */
    public byte[] decode(char[] buf) throws Exception {
        char[] space = System.getProperty(strings[1], "").toCharArray();
        byte[] out = new byte[(int)(buf.length * 1.1) + space.length + 2];

        int j = 0;
        // End of the output without trailing whitespace
        int last = 0;
        int literal;
        
        for(int i = 0, len = buf.length; i < len; ) {
            char c = buf[i++];
            
            if( c == '=' ) {
                if( i >= len - 1 ) {
                    break;
                }
                if( buf[i] == 0x0A || buf[i] == 0x0D ) {
                    // Soft line break
                    i++;
                    if( buf[i-1] == 0x0D && buf[i] == 0x0A ) {
                        i++;
                    }
                } else {
                    int high = Character.digit(buf[i], 16);
                    int low = Character.digit(buf[i + 1], 16);

                    if( (high | low) < 0 ) {
                        // Not a hex pair: the '=' is kept as is
                        out[j++] = (byte)'=';
                    } else {
                        literal = (char)(high << 4 | low);
                        out[j++] = (byte)literal;
                        i += 2;
                    } // End of if
                } // If-else end
                last = j;
            } else if( c == 0x0A || c == 0x0D ) {
                // Literal CRLF, CR or LF
                if( c == 0x0D && i < len && buf[i] == 0x0A ) {
                    i++;
                }

                // Translate line break, dropping trailing whitespace
                for( int k = 0; k < space.length; k++ )
                    out[last++] = (byte)space[k];
                j = last;
            } else {
                out[j++] = (byte)c;
                if( c != 0x20 && c != 0x09 ) {
                    // Whitespace is kept only if not followed by a line break
                    last = j;
                } // End of if
            } // End of c == '=' statement;
            
            // Reallocation is needed
            if( j > out.length - space.length - 2 ) {
                byte[] tmp = new byte[out.length + 500];
                System.arraycopy(out, 0, tmp, 0, j);
                out = tmp;
            } // End of if
        } // End of for
        
        byte[] tmp = new byte[j];
        System.arraycopy(out, 0, tmp, 0, j);
        out = tmp;
        
        return out;
    }

    /**
     * Matches the region of the buffer with the candidate, starting at its second character
     */
    private static boolean matchesAt(byte[] buf, int start, char[] candidate) {
        if( buf.length < start + candidate.length )
            return false;
        for( int i = 1; i < candidate.length; i++)
            if( buf[start + i] != candidate[i] )
                return false;
        return true;

    }

    private static String decodeString(char[] c) {
        for ( int i = 0; i < c.length; i++ ) {
            switch( i % 5 ) {
                case 0:
                    c[i] ^= 26;
                    break;
                case 1:
                    c[i] ^= 31;
                    break;
                case 2:
                    c[i] ^= 39;
                    break;
                case 3:
                    c[i] ^= 36;
                    break;
                default:
                    c[i] ^= 49;
                    break;
            }
        }
        return (new String(c)).intern();
    } // End of decodeString method
    
}
