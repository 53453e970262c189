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

    private static final String[] strings;
    private UnixParser unixParser = null;

    public NTParser() {}

    public Enumeration parse(BufferedReader bufferedreader)
        throws IOException
    {
        int control = FtpEvent.controlFlag;
        Vector vector = new Vector();
        String s1 = bufferedreader.readLine();
        if(control != 0)
        {
            if(s1 != null)
            {
                FtpFile ftpfile = parseEntry(s1);
                if(ftpfile != null)
                    vector.addElement(ftpfile);
            }
            return vector.elements();
        }
        unixParser = null;
        if(s1 != null)
        {
            if(s1.length() > 0 && !Character.isDigit(s1.charAt(0)))
            {
                // first line does not start with a digit: let the Unix parser handle the listing
                StringBuffer stringbuffer = new StringBuffer();
                stringbuffer.append(s1);
                stringbuffer.append(strings[2]);
                String s2;
                while((s2 = bufferedreader.readLine()) != null)
                {
                    stringbuffer.append(s2);
                    stringbuffer.append(strings[2]);
                }
                StringReader stringreader = new StringReader(stringbuffer.toString());
                unixParser = new UnixParser();
                return unixParser.parse(new BufferedReader(stringreader));
            }
            FtpFile ftpfile = parseEntry(s1);
            if(ftpfile != null)
                vector.addElement(ftpfile);
        }
        while((s1 = bufferedreader.readLine()) != null)
        {
            FtpFile ftpfile1 = parseEntry(s1);
            if(ftpfile1 != null)
                vector.addElement(ftpfile1);
        }
        return vector.elements();
    }

    public Date getDateTime(FtpFile ftpfile, TimeZone timezone, Locale locale1)
        throws ParseException
    {
        if(FtpEvent.controlFlag == 0 && unixParser == null)
        {
            SimpleDateFormat simpledateformat = null;
            if(locale1 != null)
                simpledateformat = new SimpleDateFormat(strings[0], locale1);
            else
                simpledateformat = new SimpleDateFormat(strings[0], Locale.US);
            if(timezone != null)
                simpledateformat.setTimeZone(timezone);
            String s = ftpfile.getDate() + " " + ftpfile.getTime();
            return simpledateformat.parse(s);
        }
        else
        {
            return unixParser.getDateTime(ftpfile, timezone, locale1);
        }
    }

    public Date getDateTime(FtpFile ftpfile)
        throws ParseException
    {
        return getDateTime(ftpfile, null, null);
    }

    private FtpFile parseEntry(String s)
    {
        StringTokenizer stringtokenizer = new StringTokenizer(s);
        if(stringtokenizer.countTokens() < 4)
            return null;
        FtpFile ftpfile = new FtpFile("", s, this);
        ftpfile.setDate(stringtokenizer.nextToken());
        ftpfile.setTime(stringtokenizer.nextToken());
        String s2 = stringtokenizer.nextToken();
        if(FtpEvent.controlFlag == 0 && s2.equalsIgnoreCase(strings[1]))
            ftpfile.setDirectory(true);
        else
            ftpfile.setFilesize(s2);
        ftpfile.setFilename(extractName(s));
        return ftpfile;
    }

    private String extractName(String s)
    {
        return s.substring(findNameStart(s));
    }

    // offset of the fourth field, where the file name starts
    private int findNameStart(String s)
    {
        int control = FtpEvent.controlFlag;
        int i = 0;
        int k = 0;
        StringTokenizer stringtokenizer = new StringTokenizer(s, " ", true);
        while(stringtokenizer.hasMoreElements())
        {
            String s2 = stringtokenizer.nextToken();
            boolean flag = s2.equals(" ");
            if(control != 0)
                return flag ? 1 : 0;
            if(flag)
            {
                i++;
            } else
            {
                k++;
                if(k == 4)
                    break;
                i += s2.length();
            }
        }
        return i;
    }

    public Date getFileDate(String s)
        throws ParseException
    {
        if(FtpEvent.controlFlag == 0 && unixParser == null)
        {
            Date date = null;
            try
            {
                SimpleDateFormat simpledateformat = new SimpleDateFormat(strings[4]);
                date = simpledateformat.parse(s);
            }
            catch(ParseException parseexception)
            {
                SimpleDateFormat simpledateformat1 = new SimpleDateFormat(strings[3]);
                date = simpledateformat1.parse(s);
            }
            return date;
        } else
        {
            return unixParser.getFileDate(s);
        }
    }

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
