package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

public class UnixParser
    implements FtpFileParser
{

    private static final String strings[];
    private static final String monthStrings[];
    private static final int MONTHS_IN_YEAR = 12;
    private static final int DAYS_IN_WEEK = 7;
    private Locale locale;

    public UnixParser()
    {
        locale = Locale.US;
    }

    public Enumeration parse(BufferedReader bufferedreader)
        throws IOException
    {
        int control = FtpEvent.controlFlag;
        Vector vector = new Vector();
        String s2;
        while((s2 = bufferedreader.readLine()) != null)
        {
            FtpFile ftpfile = parseLine(s2);
            if(ftpfile != null)
                vector.addElement(ftpfile);
            if(control != 0)
                break;
        }
        return vector.elements();
    }

    public Date getDateTime(FtpFile ftpfile, TimeZone timezone, Locale locale1)
        throws ParseException
    {
        int control = FtpEvent.controlFlag;
        SimpleDateFormat simpledateformat = null;
        try {
            if(locale1 != null)
                simpledateformat = new SimpleDateFormat(strings[2], locale1);
            else
                simpledateformat = new SimpleDateFormat(strings[2], Locale.US);
            if(timezone != null)
                simpledateformat.setTimeZone(timezone);
            String s1 = ftpfile.getDate() + " " + ftpfile.getTime();
            Date date = simpledateformat.parse(s1);
            Calendar calendar = new GregorianCalendar();
            int i = calendar.get(1);
            calendar.setTime(date);
            calendar.set(1, i);
            date = calendar.getTime();
            return adjustYearIfAfterNow(date, calendar, i);
        } catch(ParseException parseexception) {
            if(control == 0)
            {
                if(locale1 != null)
                {
                    simpledateformat.applyPattern(strings[3]);
                    return simpledateformat.parse(ftpfile.getDate() + " " + ftpfile.getTime());
                }
                simpledateformat.applyPattern(strings[3]);
            }
        }
        return simpledateformat.parse(ftpfile.getDate() + " " + ftpfile.getTime());
    }

    private Date adjustYearIfFuture(Date date, int i)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(date);
        int field = 2;
        if(FtpEvent.controlFlag == 0)
        {
            if(calendar1.get(2) <= calendar.get(2))
                return date;
            field = 1;
        }
        calendar1.set(field, i - 1);
        return calendar1.getTime();
    }

    // a date that lies in the future is moved back to the previous year
    private Date adjustYearIfAfterNow(Date date, Calendar calendar, int i)
    {
        Calendar.getInstance().setTime(new Date());
        Date date1 = date;
        if(FtpEvent.controlFlag == 0 && date1.after(new Date())) 
        {
            calendar.set(1, i - 1);
            date1 = calendar.getTime();
        }
        return date1;
    }

    public Date getDateTime(FtpFile ftpfile)
        throws ParseException
    {
        return getDateTime(ftpfile, null, null);
    }

    private boolean isMonthToken(String s)
    {
        int control = FtpEvent.controlFlag;
        try
        {
            StringTokenizer stringtokenizer = new StringTokenizer(s);
            String s2;
            if(control != 0)
            {
                s2 = stringtokenizer.nextToken();
            } else
            {
                for(int i = 0; i < 5; i++)
                    stringtokenizer.nextToken();
                s2 = stringtokenizer.nextToken().toLowerCase();
            }
            int k = s2.length();
            if(control != 0)
                return (k & 1) != 0;
            if(k != 3)
                return false;
            return isMonthName(s2);
        }
        catch(Exception _ex)
        {
            return false;
        }
    }

    private boolean isMonthName(String s)
    {
        int control = FtpEvent.controlFlag;
        Calendar calendar1 = Calendar.getInstance();
        SimpleDateFormat simpledateformat = new SimpleDateFormat(strings[4], locale);
        calendar1.set(5, 1);
        for(int i = 0; i < 12; i++)
        {
            calendar1.set(2, i);
            String s2 = simpledateformat.format(calendar1.getTime());
            if(control != 0)
                break;
            if(s.equalsIgnoreCase(s2))
                return true;
        }
        return false;
    }

    private boolean hasMinimumTokens(String s)
    {
            // IF MINIMUM NUMBER OF TOKENS DOES NOT EXIST THEN RETURN FALSE.
        StringTokenizer stringtokenizer = new StringTokenizer(s, " ", false);
        int i = stringtokenizer.countTokens();
        if(FtpEvent.controlFlag != 0)
            return (i & 1) != 0;
        return i >= 8;
    }

    public FtpFile parseLine(String s)
    {
        FtpFile ftpfile = null;
        try
        {
            if(!hasMinimumTokens(s))
                return null;
            StringReader stringreader = new StringReader(s);
            String s3 = readToken(stringreader);
            readToken(stringreader);
            String s5 = readToken(stringreader);
            String s6 = readToken(stringreader);
            long l = readSize(stringreader);
            UnixParserDate unixparserdate = readDate(stringreader);
            String s7 = readName(stringreader, hasLinkMark(s3));
            String s8 = readName(stringreader, false);
            String s9 = unixparserdate.getFormattedDateAsString();
            String s10 = unixparserdate.getFormattedDateAsString(strings[8]);
            boolean flag1 = hasDirectoryMark(s3);
            boolean flag2 = hasLinkMark(s3);
            boolean flag3 = unixparserdate.isYearSet();
            FtpFile ftpfile1 = new FtpFile(s7, l, s5, s6, s3, s9, s10, flag1, flag2, s8, 0, s, flag3);
            ftpfile = ftpfile1;
        }
        catch(Exception exception1)
        {
            exception1.printStackTrace();
        }
        return ftpfile;
    }

    private char readNonSpaceChar(StringReader stringreader)
        throws Exception
    {
        int control = FtpEvent.controlFlag;
        int i;
        while((i = stringreader.read()) != -1)
        {
            boolean flag = Character.isWhitespace((char)i);
            if(control != 0)
                return (char)(flag ? 1 : 0);
            if(!flag)
                break;
        }
        return (char)i;
    }

    private String readToken(StringReader stringreader)
        throws Exception
    {
        int control = FtpEvent.controlFlag;
        StringBuffer stringbuffer = new StringBuffer();
        char c = readNonSpaceChar(stringreader);
        stringbuffer.append(c);
        int i;
        while((i = stringreader.read()) != -1 && !Character.isWhitespace((char)i))
        {
            stringbuffer.append((char)i);
            if(control != 0)
                break;
        }
        return stringbuffer.toString();
    }

    private long readSize(StringReader stringreader)
        throws Exception
    {
        int control = FtpEvent.controlFlag;
        StringBuffer stringbuffer = new StringBuffer();
        char c = readNonSpaceChar(stringreader);
        stringbuffer.append(c);
        int i;
        while((i = stringreader.read()) != -1)
        {
            boolean flag = Character.isWhitespace((char)i);
            if(control != 0)
            {
                i = flag ? 1 : 0;
                break;
            }
            if(flag)
                break;
            stringbuffer.append((char)i);
        }
        if(i == -1)
            throw new Exception(strings[9]);
        String s1 = stringbuffer.toString();
        return Long.parseLong(s1);
    }

    private String readName(StringReader stringreader, boolean flag)
        throws Exception
    {
        int control = FtpEvent.controlFlag;
        StringBuffer stringbuffer = new StringBuffer();
        int i;
        while((i = stringreader.read()) != -1)
        {
            // for a link, stop when the separator lies four characters before the end
            if(control == 0 && flag && stringbuffer.length() >= 4 && stringbuffer.lastIndexOf(strings[6]) == stringbuffer.length() - 4)
                break;
            stringbuffer.append((char)i);
            if(control != 0)
                break;
        }
        return stringbuffer.toString();
    }

    private UnixParserDate readDate(StringReader stringreader)
        throws Exception
    {
        String s1 = readToken(stringreader);
        String s2 = readToken(stringreader);
        String s3 = readToken(stringreader);
        Calendar calendar = Calendar.getInstance();
        int i = monthIndex(s1);
        calendar.set(2, i);
        int j = Integer.parseInt(s2);
        calendar.set(5, j);
        i = s3.indexOf(':');
        boolean flag = true;
        String s4;
        if(FtpEvent.controlFlag != 0)
        {
            s4 = strings[1];
            flag = false;
        } else
        if(i == -1)
        {
            int k = Integer.parseInt(s3);
            calendar.set(1, k);
            s4 = strings[5];
        } else
        {
            calendar.set(11, Integer.parseInt(s3.substring(0, i)));
            calendar.set(12, Integer.parseInt(s3.substring(i + 1)));
            s4 = strings[1];
            flag = false;
        }
        Date date = calendar.getTime();
        return new UnixParserDate(date, s4, flag);
    }

    private int monthIndex(String s)
        throws Exception
    {
        int control = FtpEvent.controlFlag;
        String s1 = s.toUpperCase();
        for(int j = 0; j < monthStrings.length; j++)
        {
            boolean flag = monthStrings[j].equals(s1);
            if(control != 0)
                return flag ? 1 : 0;
            if(flag)
                return j;
        }
        throw new Exception(strings[7] + s1);
    }

    private boolean hasDirectoryMark(String s)
    {
        return s.startsWith("");
    }

    private boolean hasLinkMark(String s)
    {
        return s.startsWith("");
    }

    public Date getFileDate(String s)
        throws ParseException
    {
        Date date = null;
        SimpleDateFormat simpledateformat;
        try
        {
            simpledateformat = new SimpleDateFormat(strings[0], Locale.US);
            date = simpledateformat.parse(s);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int i = Calendar.getInstance().get(1);
            calendar.set(1, i);
            date = calendar.getTime();
            return adjustYearIfAfterNow(date, calendar, i);
        }
        catch(ParseException parseexception)
        {
            simpledateformat = new SimpleDateFormat(strings[1], Locale.US);
        }
        date = simpledateformat.parse(s);
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(date);
        int j = Calendar.getInstance().get(1);
        calendar1.set(1, j);
        date = calendar1.getTime();
        return adjustYearIfAfterNow(date, calendar1, j);
    }

    public void setLocale(Locale locale1)
    {
        locale = locale1;
    }

    private static char[] decodeChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length < 2)
            ac[0] ^= 'g';
        return ac;
    }

    private static String decodeString(char ac[])
    {
        for(int i = 0; i < ac.length; i++)
        {
            switch(i % 5)
            {
            default:
                ac[i] = (char)(ac[i] ^ 'g');
                break;

            case 0:
                ac[i] = (char)(ac[i] ^ '\022');
                break;

            case 1:
                ac[i] = (char)(ac[i] ^ '*');
                break;

            case 2:
                ac[i] = (char)(ac[i] ^ '\035');
                break;

            case 3:
                ac[i] = (char)(ac[i] ^ '\r');
                break;
            }
        }

        return (new String(ac)).intern();
    }

    static 
    {
        char ac[] = decodeChars("");
        String as[] = new String[10];
        as[0] = decodeString(ac);
        char ac1[] = decodeChars("");
        as[1] = decodeString(ac1);
        char ac2[] = decodeChars("");
        as[2] = decodeString(ac2);
        char ac3[] = decodeChars("");
        as[3] = decodeString(ac3);
        char ac4[] = decodeChars("");
        as[4] = decodeString(ac4);
        char ac5[] = decodeChars("");
        as[5] = decodeString(ac5);
        char ac6[] = decodeChars("");
        as[6] = decodeString(ac6);
        char ac7[] = decodeChars("");
        as[7] = decodeString(ac7);
        char ac8[] = decodeChars("");
        as[8] = decodeString(ac8);
        char ac9[] = decodeChars("");
        as[9] = decodeString(ac9);
        strings = as;
        monthStrings = new String[] {
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))
        };
    }
}
