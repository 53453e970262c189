/*
 * Turns listings whose lines start with a date and a time, then a size or a directory marker, then
 * a name, into FtpFile objects. parse checks the first line: if it does not start with a digit,
 * the whole listing is copied to a new UnixParser kept in unixParser, and the date methods then
 * delegate to it, so they rely on parse having run on the same instance. Otherwise each line goes
 * to parseEntry, which uses findNameStart to cut the name from the raw line.
 */
package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

public class NTParser implements FtpFileParser {

    /**
     * Filled once by the static block; getDateTime reads entry 0, parseEntry entry 1, parse entry
     * 2 and getFileDate entry 4 and then entry 3.
     */
    private static final String[] strings;
    /**
     * Set only when parse delegated to UnixParser, which switches the date methods to delegation;
     * parse resets it first when the flag is zero, so a reused instance drops the previous
     * listing's mode.
     */
    private UnixParser unixParser = null;

    public NTParser() {}

    public Enumeration parse(BufferedReader bufferedreader)
        throws IOException
    {
        int control = FtpEvent.controlFlag;
        Vector files = new Vector();
        String line = bufferedreader.readLine();
        // With a nonzero FtpEvent.controlFlag only the first line is parsed and unixParser keeps
        // its old value.
        if(control != 0)
        {
            if(line != null)
            {
                FtpFile ftpfile = parseEntry(line);
                if(ftpfile != null)
                    files.addElement(ftpfile);
            }
            return files.elements();
        }
        unixParser = null;
        if(line != null)
        {
            if(line.length() > 0 && !Character.isDigit(line.charAt(0)))
            {
                // first line does not start with a digit: let the Unix parser handle the listing
                StringBuffer stringbuffer = new StringBuffer();
                stringbuffer.append(line);
                // readLine drops line terminators, so strings[2] follows every line before the
                // text is read again by UnixParser.
                stringbuffer.append(strings[2]);
                while((line = bufferedreader.readLine()) != null)
                {
                    stringbuffer.append(line);
                    stringbuffer.append(strings[2]);
                }
                StringReader stringreader = new StringReader(stringbuffer.toString());
                unixParser = new UnixParser();
                return unixParser.parse(new BufferedReader(stringreader));
            }
            FtpFile ftpfile = parseEntry(line);
            if(ftpfile != null)
                files.addElement(ftpfile);
        }
        // Lines that parseEntry rejects, such as blank ones, are skipped without error.
        while((line = bufferedreader.readLine()) != null)
        {
            FtpFile ftpfile = parseEntry(line);
            if(ftpfile != null)
                files.addElement(ftpfile);
        }
        return files.elements();
    }

    public Date getDateTime(FtpFile ftpfile, TimeZone timezone, Locale locale)
        throws ParseException
    {
        if(FtpEvent.controlFlag == 0 && unixParser == null)
        {
            SimpleDateFormat simpledateformat = null;
            if(locale != null)
                simpledateformat = new SimpleDateFormat(strings[0], locale);
            else
                simpledateformat = new SimpleDateFormat(strings[0], Locale.US);
            if(timezone != null)
                simpledateformat.setTimeZone(timezone);
            // Date and time are joined with one space and read with strings[0]; a null locale
            // means Locale.US and a null time zone keeps the formatter's default.
            return simpledateformat.parse(ftpfile.getDate() + " " + ftpfile.getTime());
        }
        else
        {
            return unixParser.getDateTime(ftpfile, timezone, locale);
        }
    }

    public Date getDateTime(FtpFile ftpfile)
        throws ParseException
    {
        return getDateTime(ftpfile, null, null);
    }

    private FtpFile parseEntry(String line)
    {
        StringTokenizer stringtokenizer = new StringTokenizer(line);
        // Needs a date, a time, a size or marker and a first word of the name, so 'a b c' returns
        // null.
        if(stringtokenizer.countTokens() < 4)
            return null;
        FtpFile ftpfile = new FtpFile("", line, this);
        ftpfile.setDate(stringtokenizer.nextToken());
        ftpfile.setTime(stringtokenizer.nextToken());
        String sizeOrDirectory = stringtokenizer.nextToken();
        // A third token equal to strings[1], ignoring case, marks a directory; anything else is
        // kept as size text with no numeric check.
        if(FtpEvent.controlFlag == 0 && sizeOrDirectory.equalsIgnoreCase(strings[1]))
            ftpfile.setDirectory(true);
        else
            ftpfile.setFilesize(sizeOrDirectory);
        // Cut from the raw line instead of taken as the fourth token, so a name like 'my file'
        // keeps its inner space.
        ftpfile.setFilename(extractName(line));
        return ftpfile;
    }

    private String extractName(String line)
    {
        return line.substring(findNameStart(line));
    }

    // offset of the fourth field, where the file name starts
    private int findNameStart(String line)
    {
        int control = FtpEvent.controlFlag;
        int offset = 0;
        int fields = 0;
        // With returnDelims true each space is its own token, so offset counts exact characters:
        // in 'd t s my file' the three fields and three spaces give 6, and the break on 'my'
        // leaves offset pointing at 'm'.
        StringTokenizer stringtokenizer = new StringTokenizer(line, " ", true);
        while(stringtokenizer.hasMoreElements())
        {
            String token = stringtokenizer.nextToken();
            boolean space = token.equals(" ");
            if(control != 0)
                return space ? 1 : 0;
            if(space)
            {
                offset++;
            } else
            {
                fields++;
                if(fields == 4)
                    break;
                offset += token.length();
            }
        }
        return offset;
    }

    public Date getFileDate(String text)
        throws ParseException
    {
        if(FtpEvent.controlFlag == 0 && unixParser == null)
        {
            Date date = null;
            try
            {
                // strings[4] is tried first and strings[3] only after it fails, a second failure
                // propagates; both formatters use the default locale and time zone.
                date = new SimpleDateFormat(strings[4]).parse(text);
            }
            catch(ParseException parseexception)
            {
                date = new SimpleDateFormat(strings[3]).parse(text);
            }
            return date;
        } else
        {
            return unixParser.getFileDate(text);
        }
    }

    /**
     * XORs the array in place with a key picked by position modulo 5 and returns the interned
     * result.
     */
    private static String decodeString(char ac[])
    {
        for(int i = 0; i < ac.length; i++)
        {
            switch(i % 5)
            {
            default:
                ac[i] = (char)(ac[i] ^ '\023');
                break;

            case 0:
                ac[i] = (char)(ac[i] ^ '3');
                break;

            case 1:
                ac[i] = (char)(ac[i] ^ '\t');
                break;

            case 2:
                ac[i] = (char)(ac[i] ^ '/');
                break;

            case 3:
                ac[i] = (char)(ac[i] ^ '\033');
                break;
            }
        }

        return (new String(ac)).intern();
    }

    static 
    {
        String as[] = new String[5];
        char ac[] = "".toCharArray();
        as[0] = decodeString(ac);
        char ac1[] = "".toCharArray();
        as[1] = decodeString(ac1);
        char ac2[] = "".toCharArray();
        as[2] = decodeString(ac2);
        char ac3[] = "".toCharArray();
        as[3] = decodeString(ac3);
        char ac4[] = "".toCharArray();
        as[4] = decodeString(ac4);
        strings = as;
    }
}
