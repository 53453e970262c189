/*
 * Declares how a listing's lines become FtpFile entries, and how an entry's date and time text
 * becomes a Date, either with default settings or with a given time zone and locale.
 */
package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parses the lines of a directory listing into {@link FtpFile} entries.
 */
public interface FtpFileParser {

    Enumeration parse(BufferedReader reader) throws IOException;

    Date getDateTime(FtpFile file) throws ParseException;

    Date getDateTime(FtpFile file, TimeZone timeZone, Locale locale) throws ParseException;

    Date getFileDate(String text) throws ParseException;
}
