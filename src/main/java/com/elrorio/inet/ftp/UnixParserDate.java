package com.elrorio.inet.ftp;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A date read from a Unix listing, with the pattern it is shown in.
 */
class UnixParserDate {

    private final Date date;
    private final String pattern;
    private final boolean yearSet;

    UnixParserDate(Date date, String pattern, boolean yearSet) {
        this.date = date;
        this.pattern = pattern;
        this.yearSet = yearSet;
    }

    String getFormattedDateAsString() {
        return getFormattedDateAsString(pattern);
    }

    String getFormattedDateAsString(String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    boolean isYearSet() {
        return yearSet;
    }
}
