/*
 * Reads ls -l style listing lines into FtpFile objects and turns their date text into Date values.
 * parse hands each line to parseLine, which first demands at least eight space-separated tokens
 * and then reads the fields in order from one StringReader, so each helper resumes where the
 * previous one stopped: readToken for permissions, link count, owner and group, readSize, readDate
 * for month, day and year-or-time, then readName twice for the name and the link target.
 * getFileDate and the first pattern of getDateTime replace the parsed year with the current one
 * and move a result lying after now back one year.
 */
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

    /**
     * Filled once at class load; getFileDate reads entries 0 and 1, getDateTime 2 and 3,
     * isMonthName 4, readDate 1 and 5, readName 6, monthIndex 7, parseLine 8 and readSize 9.
     */
    private static final String strings[];
    /**
     * Compared with the upper-cased month token; the position of the match becomes the
     * Calendar.MONTH value, so the order must follow Calendar's zero-based months.
     */
    private static final String monthStrings[];
    private static final int MONTHS_IN_YEAR = 12;
    private static final int DAYS_IN_WEEK = 7;
    /**
     * Locale.US unless setLocale changes it; within this class only isMonthName reads it, while
     * the other formatters use Locale.US or the caller's locale.
     */
    private Locale locale;

    public UnixParser()
    {
        locale = Locale.US;
    }

    public Enumeration parse(BufferedReader bufferedreader)
        throws IOException
    {
        int control = FtpEvent.controlFlag;
        Vector files = new Vector();
        String line;
        while((line = bufferedreader.readLine()) != null)
        {
            FtpFile ftpfile = parseLine(line);
            if(ftpfile != null)
                files.addElement(ftpfile);
            // Each line is parsed on its own and nulls from parseLine are dropped; with a nonzero
            // flag the loop stops after the first line.
            if(control != 0)
                break;
        }
        return files.elements();
    }

    public Date getDateTime(FtpFile ftpfile, TimeZone timezone, Locale dateLocale)
        throws ParseException
    {
        int control = FtpEvent.controlFlag;
        SimpleDateFormat simpledateformat = null;
        try {
            if(dateLocale != null)
                simpledateformat = new SimpleDateFormat(strings[2], dateLocale);
            else
                simpledateformat = new SimpleDateFormat(strings[2], Locale.US);
            if(timezone != null)
                simpledateformat.setTimeZone(timezone);
            // Date and time are joined with one space and read with strings[2]; a null locale
            // means Locale.US.
            Date date = simpledateformat.parse(ftpfile.getDate() + " " + ftpfile.getTime());
            Calendar calendar = new GregorianCalendar();
            // The current year is read before setTime replaces the calendar's contents and is then
            // written over the parsed year; an entry placed in year Y whose moment is still ahead
            // of now comes back from adjustYearIfAfterNow in Y-1.
            int year = calendar.get(Calendar.YEAR);
            calendar.setTime(date);
            calendar.set(Calendar.YEAR, year);
            date = calendar.getTime();
            return adjustYearIfAfterNow(date, calendar, year);
        } catch(ParseException parseexception) {
            if(control == 0)
            {
                if(dateLocale != null)
                {
                    simpledateformat.applyPattern(strings[3]);
                    return simpledateformat.parse(ftpfile.getDate() + " " + ftpfile.getTime());
                }
                simpledateformat.applyPattern(strings[3]);
            }
        }
        // Reached only through the catch; with a nonzero flag the pattern is still strings[2], so
        // the same text fails again and the ParseException is thrown.
        return simpledateformat.parse(ftpfile.getDate() + " " + ftpfile.getTime());
    }

    private Date adjustYearIfFuture(Date date, int year)
    {
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int field = Calendar.MONTH;
        if(FtpEvent.controlFlag == 0)
        {
            if(calendar.get(Calendar.MONTH) <= now.get(Calendar.MONTH))
                return date;
            field = Calendar.YEAR;
        }
        calendar.set(field, year - 1);
        return calendar.getTime();
    }

    // a date that lies in the future is moved back to the previous year
    private Date adjustYearIfAfterNow(Date date, Calendar calendar, int year)
    {
        // calendar must already hold date, so setting YEAR keeps month, day and time; with a
        // nonzero flag the date is returned unchanged even when it lies in the future.
        if(FtpEvent.controlFlag == 0 && date.after(new Date())) 
        {
            calendar.set(Calendar.YEAR, year - 1);
            date = calendar.getTime();
        }
        return date;
    }

    public Date getDateTime(FtpFile ftpfile)
        throws ParseException
    {
        return getDateTime(ftpfile, null, null);
    }

    private boolean isMonthToken(String line)
    {
        int control = FtpEvent.controlFlag;
        try
        {
            StringTokenizer stringtokenizer = new StringTokenizer(line);
            String token;
            if(control != 0)
            {
                token = stringtokenizer.nextToken();
            } else
            {
                for(int i = 0; i < 5; i++)
                    stringtokenizer.nextToken();
                token = stringtokenizer.nextToken().toLowerCase();
            }
            int length = token.length();
            if(control != 0)
                return (length & 1) != 0;
            if(length != 3)
                return false;
            return isMonthName(token);
        }
        catch(Exception _ex)
        {
            return false;
        }
    }

    private boolean isMonthName(String token)
    {
        int control = FtpEvent.controlFlag;
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpledateformat = new SimpleDateFormat(strings[4], locale);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        for(int i = 0; i < MONTHS_IN_YEAR; i++)
        {
            calendar.set(Calendar.MONTH, i);
            String monthName = simpledateformat.format(calendar.getTime());
            if(control != 0)
                break;
            if(token.equalsIgnoreCase(monthName))
                return true;
        }
        return false;
    }

    private boolean hasMinimumTokens(String line)
    {
        // Splits on the space character only, so tabs do not separate fields; eight tokens cover
        // permissions, links, owner, group, size, month, day and year-or-time. With a nonzero flag
        // the test is whether the count is odd.
        StringTokenizer stringtokenizer = new StringTokenizer(line, " ", false);
        int count = stringtokenizer.countTokens();
        if(FtpEvent.controlFlag != 0)
            return (count & 1) != 0;
        return count >= 8;
    }

    public FtpFile parseLine(String line)
    {
        FtpFile ftpfile = null;
        try
        {
            if(!hasMinimumTokens(line))
                return null;
            // All readers below share this StringReader, so the call order is the field order of
            // the line and each reader consumes the whitespace that ends its field.
            StringReader stringreader = new StringReader(line);
            String permissions = readToken(stringreader);
            readToken(stringreader);
            String owner = readToken(stringreader);
            String group = readToken(stringreader);
            long size = readSize(stringreader);
            UnixParserDate unixparserdate = readDate(stringreader);
            // For a link the first readName stops at its separator check and the second collects
            // the rest as linkTarget; for any other entry the first call takes the rest of the
            // line, spaces included, and linkTarget is empty.
            String name = readName(stringreader, hasLinkMark(permissions));
            String linkTarget = readName(stringreader, false);
            String date = unixparserdate.getFormattedDateAsString();
            // The date text uses the pattern readDate chose and the time text uses strings[8];
            // isYearSet below is false when the listing showed a time instead of a year.
            String time = unixparserdate.getFormattedDateAsString(strings[8]);
            ftpfile = new FtpFile(name, size, owner, group, permissions, date, time, hasDirectoryMark(permissions),
                hasLinkMark(permissions), linkTarget, 0, line, unixparserdate.isYearSet());
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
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
        // The whitespace that stops the loop is consumed, so the next reader starts one character
        // past it: from '  root  wheel' this returns 'root' and leaves ' wheel'.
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
        // i is -1 only when input ran out before the whitespace after the size, so no date follows
        // and strings[9] is thrown; ' 4096 Jan' yields 4096, and non-digit text makes parseLong
        // throw NumberFormatException.
        return Long.parseLong(stringbuffer.toString());
    }

    private String readName(StringReader stringreader, boolean link)
        throws Exception
    {
        int control = FtpEvent.controlFlag;
        StringBuffer stringbuffer = new StringBuffer();
        int i;
        // Unlike readToken this keeps spaces and reads to end of input unless the link check stops
        // it; with a nonzero flag it takes one character.
        while((i = stringreader.read()) != -1)
        {
            // for a link, stop when the separator lies four characters before the end
            if(control == 0 && link && stringbuffer.length() >= 4 && stringbuffer.lastIndexOf(strings[6]) == stringbuffer.length() - 4)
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
        String month = readToken(stringreader);
        String day = readToken(stringreader);
        String yearOrTime = readToken(stringreader);
        // The calendar starts at the current moment, so fields not set below keep current values:
        // the year for time entries, the hour and minute for year entries.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MONTH, monthIndex(month));
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
        // A colon marks a time such as '12:34', giving hour 12, minute 34, pattern strings[1] and
        // yearSet false; without one the token is parsed as the year and strings[5] is used. A
        // nonzero flag takes the time pattern without setting hour or minute.
        int colon = yearOrTime.indexOf(':');
        boolean yearSet = true;
        String pattern;
        if(FtpEvent.controlFlag != 0)
        {
            pattern = strings[1];
            yearSet = false;
        } else
        if(colon == -1)
        {
            calendar.set(Calendar.YEAR, Integer.parseInt(yearOrTime));
            pattern = strings[5];
        } else
        {
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(yearOrTime.substring(0, colon)));
            calendar.set(Calendar.MINUTE, Integer.parseInt(yearOrTime.substring(colon + 1)));
            pattern = strings[1];
            yearSet = false;
        }
        return new UnixParserDate(calendar.getTime(), pattern, yearSet);
    }

    private int monthIndex(String month)
        throws Exception
    {
        int control = FtpEvent.controlFlag;
        // The first equal entry wins, so a match at position 2 gives Calendar.MARCH; no match
        // throws with strings[7] followed by the upper-cased token, and a nonzero flag returns 1
        // or 0 after the first entry.
        String upperMonth = month.toUpperCase();
        for(int j = 0; j < monthStrings.length; j++)
        {
            boolean found = monthStrings[j].equals(upperMonth);
            if(control != 0)
                return found ? 1 : 0;
            if(found)
                return j;
        }
        throw new Exception(strings[7] + upperMonth);
    }

    private boolean hasDirectoryMark(String permissions)
    {
        return permissions.startsWith("");
    }

    private boolean hasLinkMark(String permissions)
    {
        return permissions.startsWith("");
    }

    public Date getFileDate(String text)
        throws ParseException
    {
        Date date = null;
        SimpleDateFormat simpledateformat;
        try
        {
            // strings[0] is tried, then strings[1], both in Locale.US; either result gets the
            // current year and moves back a year if after now, and a failure of the second pattern
            // propagates.
            simpledateformat = new SimpleDateFormat(strings[0], Locale.US);
            date = simpledateformat.parse(text);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int year = Calendar.getInstance().get(Calendar.YEAR);
            calendar.set(Calendar.YEAR, year);
            date = calendar.getTime();
            return adjustYearIfAfterNow(date, calendar, year);
        }
        catch(ParseException parseexception)
        {
            simpledateformat = new SimpleDateFormat(strings[1], Locale.US);
        }
        date = simpledateformat.parse(text);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        calendar.set(Calendar.YEAR, year);
        date = calendar.getTime();
        return adjustYearIfAfterNow(date, calendar, year);
    }

    public void setLocale(Locale locale)
    {
        this.locale = locale;
    }

    private static char[] decodeChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length < 2)
            ac[0] ^= 'g';
        return ac;
    }

    /**
     * XORs the array in place with a key picked by position modulo 5 and returns the interned
     * string.
     */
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

    /**
     * Builds strings and monthStrings once at class load; the methods above depend on this index
     * order.
     */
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
