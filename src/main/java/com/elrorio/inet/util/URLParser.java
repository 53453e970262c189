package com.elrorio.inet.util;

import java.net.MalformedURLException;
import java.util.Properties;

/**
 * Accepts a URL and parses it into its component parts.
 *
 */
public class URLParser {

    /** the original url string */
    String urlString = null;

    /** the parsed host portion */
    String host = null;

    /** the parsed port portion (default port of the protocol or -1 if not present)*/
    int port = -1;

    /** the parsed full path */
    String path = null;

    /** the parsed file name */
    String file = null;

    /** the parsed authority portion */
    String authority = null;

    /** the parsed protocol portion */
    String protocol = null;

    /** the parsed query path */
    String query = null;

    /** the parsed reference (anchor) */
    String reference = null;

    /** default ports for various protocols */
    public static Properties protocols = new Properties();

    private static final String[] strings = {
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars(""))
    };

    static {
        protocols.put(decodeString(decodeChars("")), decodeString(decodeChars("")));
        protocols.put(decodeString(decodeChars("")), decodeString(decodeChars("")));
        protocols.put(decodeString(decodeChars("")), decodeString(decodeChars("")));
        protocols.put(decodeString(decodeChars("")), decodeString(decodeChars("")));
    }

    /**
     * Create a new instance of a URLParser
     *
     * @param url the url to parse
     * @throws java.net.MalformedURLException if the url is not properly formatted
     */
    public URLParser(String url) throws MalformedURLException {
        parse(url);
    }

    /**
     * Parses the url and sets the appropriate properties of this instance
     *
     */
    public void parse(String url) throws MalformedURLException {
        String tmp;

        this.urlString = null;
        this.host = null;
        this.port = -1;
        this.path = null;
        this.file = null;
        this.authority = null;
        this.protocol = null;
        this.query = null;
        this.reference = null;

        try {
            this.urlString = new String( url );
            String _url_ = new String( url );

            int idx = _url_.indexOf( strings[1] );
            if ( idx == -1 ) {
                throw new MalformedURLException( strings[0] );
            }
            this.protocol = _url_.substring( 0, idx ).toLowerCase();

            tmp = _url_.substring( idx + 1 );
            while ( tmp.startsWith( "" ) ) {
                tmp = tmp.substring( 1 );
            }

            boolean nothing_after_protocol = false;
            int path_idx = tmp.indexOf( "" );
            // the host also ends where a query or a fragment starts
            for ( char end : new char[] { '?', '#' } ) {
                int end_idx = tmp.indexOf( end );
                if ( end_idx > 0 && ( path_idx <= 0 || end_idx < path_idx ) ) {
                    path_idx = end_idx;
                }
            }
            String top = new String( tmp );

            if ( path_idx > 0 ) {
                top = tmp.substring( 0, path_idx );
                tmp = tmp.substring( path_idx );
            } else {
                // nothing after protocol
                nothing_after_protocol = true;
            }

            idx = top.lastIndexOf( "" );
            if ( idx > 0 ) {
                this.authority = top.substring( 0, idx );
                top = top.substring( idx + 1 );
            }
            idx = top.indexOf( ':' );
            if ( idx > -1 ) {
                this.host = top.substring( 0, idx );
                String port_str = top.substring( idx + 1 );
                this.port = Integer.parseInt( port_str );
            } else {
                this.host = top;
                Object val = protocols.get( protocol );
                if ( val == null )
                    this.port = -1;
                else
                    this.port = Integer.parseInt( (String) val );
            }

            if ( nothing_after_protocol ) {
                this.path = new String( "" );
                return;
            }

            idx = tmp.indexOf( '#' );
            if ( idx > -1 ) {
                this.reference = tmp.substring( idx + 1 );
                tmp = tmp.substring( 0, idx );
            }
            idx = tmp.indexOf( '?' );
            if ( idx > -1 ) {
                this.query = tmp.substring( idx + 1 );
                tmp = tmp.substring( 0, idx );
            }
            idx = tmp.lastIndexOf( '/' );
            if ( idx == 0 ) {
                this.path = new String( tmp );
                tmp = tmp.substring( idx + 1 );
                if ( tmp.length() <= 0 ) {
                    return;
                } else {
                    this.file = new String( tmp );
                }
                return;
            }
            if ( idx == -1 ) {
                this.path = new String( tmp );
                return;
            }
            this.path = new String( tmp );
            tmp = tmp.substring( idx + 1 );
            if ( tmp.length() > 0 ) {
                this.file = new String( tmp );
            }
        } catch( Exception e ) {
            throw new MalformedURLException( strings[2] );
        }
    } // End of parse method

    /**
     * Prints the parsed parts of the given parser
     */
    private static void printParts(URLParser parser) {
        System.out.println(strings[8]);
        System.out.println(strings[3] + parser.getURLString());
        System.out.println(strings[11] + parser.getProtocol());
        System.out.println(strings[7] + parser.getHost());
        System.out.println(strings[5] + parser.getPort());
        System.out.println(strings[12] + parser.getAuthority());
        System.out.println(strings[6] + parser.getPath());
        System.out.println(strings[9] + parser.getFile());
        System.out.println(strings[4] + parser.getQuery());
        System.out.println(strings[10] + parser.getReference());
        System.out.println(strings[8]);
    }

    /**
     * Retrieve the host portion of the parsed URL
     *
     * @return the parsed host, null if not parsed
     */
    public String getHost() {
        return this.host;
    } // End of getHost method

    /**
     * Retrieve the port portion of the parsed URL
     *
     * @return the parsed port, the default port of the protocol, or -1 if neither is known
     */
    public int getPort() {
        return this.port;
    } // End of getPort method

    /**
     * Retrieve the path portion of the parsed URL
     *
     * @return the parsed path, null if not parsed
     */
    public String getPath() {
        return this.path;
    } // End of getPath method

    /**
     * Retrieve the file portion of the parsed URL
     *
     * @return the parsed file, null if not parsed
     */
    public String getFile() {
        return this.file;
    } // End of getFile method

    /**
     * Retrieve the authority portion of the parsed URL
     *
     * @return the parsed authority, null if not parsed
     */
    public String getAuthority() {
        return this.authority;
    } // End of getAuthority method

    /**
     * Retrieve the protocol portion of the parsed URL
     *
     * @return the parsed protocol, null if not parsed
     */
    public String getProtocol() {
        return this.protocol;
    } // End of getProtocol method

    /**
     * Retrieve the query portion of the parsed URL
     *
     * @return the parsed query, null if not parsed
     */
    public String getQuery() {
        return this.query;
    } // End of getQuery method

    /**
     * Retrieve the reference portion of the parsed URL
     *
     * @return the parsed reference, null if not parsed
     */
    public String getReference() {
        return this.reference;
    } // End of getReference method

    /**
     * Retrieve the original URL string that this instance parsed
     *
     * @return the string representation of the url, null if not parsed
     */
    public String getURLString() {
        return this.urlString;
    } // End of getURLString

    private static char[] decodeChars(String s) {
        char[] c = s.toCharArray();
        if ( c.length < 2 ) {
            c[0] = (char)((int)c[0] ^ 38);
        }
        return c;
    } // End of decodeChars method

    private static String decodeString(char[] c) {
        int len_ = c.length;
        for ( int i = 0; i < len_; i++ ) {
            switch( i % 5 ) {
                case 0:
                    c[i] ^= 10;
                    break;
                case 1:
                    c[i] ^= 100;
                    break;
                case 2:
                    c[i] ^= 124;
                    break;
                case 3:
                    c[i] ^= 57;
                    break;
                default:
                    c[i] ^= 38;
                    break;
            }
        }
        return (new String(c)).intern();
    } // End of decodeString method

}
