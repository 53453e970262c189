/*
 * Holds one directory-listing entry, either filled in whole by the long constructor or built from
 * a name and raw line by the short one, with size, date, time and directory flag set later through
 * setters. The date and time become a Date only on request, by handing the entry to its
 * FtpFileParser, and toString gives the raw line back.
 */
package com.elrorio.inet.ftp;

import java.text.ParseException;
import java.util.Date;

/**
 * An entry of a directory listing.
 */
public class FtpFile {

    private String filename;
    /**
     * Starts at -1 so an entry from the short constructor reports an unknown size until
     * setFilesize reads one.
     */
    private long filesize = -1;
    private String owner;
    private String group;
    private String permissions;
    private String date;
    private String time;
    private boolean directory;
    private boolean link;
    private String linkTarget;
    private final String rawLine;
    private boolean yearSet;
    private FtpFileParser parser;

    /**
     * Always pairs the entry with a new UnixParser, so getDateTime reads its date and time as a
     * Unix listing; the int argument is not stored.
     */
    public FtpFile(String filename, long filesize, String owner, String group, String permissions, String date,
                   String time, boolean directory, boolean link, String linkTarget, int unused, String rawLine,
                   boolean yearSet) {
        this.filename = filename;
        this.filesize = filesize;
        this.owner = owner;
        this.group = group;
        this.permissions = permissions;
        this.date = date;
        this.time = time;
        this.directory = directory;
        this.link = link;
        this.linkTarget = linkTarget;
        this.rawLine = rawLine;
        this.yearSet = yearSet;
        this.parser = new UnixParser();
    }

    /**
     * Leaves the size at -1, both flags false and the other fields null until the setters fill
     * them; a null parser makes getDateTime throw.
     */
    public FtpFile(String filename, String rawLine, FtpFileParser parser) {
        this.filename = filename;
        this.rawLine = rawLine;
        this.parser = parser;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    /** The size in bytes, -1 when unknown. */
    public long getFilesize() {
        return filesize;
    }

    /** Takes the size from text; keeps -1 when the text is not a number. */
    public void setFilesize(String size) {
        try {
            // Commas are taken out before trimming and parsing, so " 1,234 " becomes 1234; text
            // such as "<DIR>" falls to the catch and sets -1.
            filesize = Long.parseLong(size.replace(",", "").trim());
        } catch (NumberFormatException e) {
            filesize = -1;
        }
    }

    public String getOwner() {
        return owner;
    }

    public String getGroup() {
        return group;
    }

    public String getPermissions() {
        return permissions;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isDirectory() {
        return directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public boolean isLink() {
        return link;
    }

    public String getLinkTarget() {
        return linkTarget;
    }

    public boolean isYearSet() {
        return yearSet;
    }

    /** The date and time of the entry, read by the parser of its listing. */
    public Date getDateTime() throws ParseException {
        // Without a parser there is no way to read the date and time, so this fails with the same
        // exception type a parser throws.
        if (parser == null) {
            throw new ParseException("no parser for " + rawLine, 0);
        }
        return parser.getDateTime(this);
    }

    @Override
    public String toString() {
        // Gives the listing line unchanged, so a printed entry looks as the server sent it.
        return rawLine;
    }
}
