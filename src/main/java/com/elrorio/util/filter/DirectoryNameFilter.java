/*
 * A FileFilter that accepts a path when it is a directory and its last name element matches the
 * given NameMatcher. When Settings.counter is zero, accept checks isDirectory first and asks the
 * matcher only if that check passes. Otherwise it returns the isDirectory result alone.
 */
package com.elrorio.util.filter;

import com.elrorio.util.Flags;

import java.io.File;
import java.io.FileFilter;

/**
 * Represents a Filter, which tests if file is a directory, and it's name
 * matches the specified matcher
 */
public class DirectoryNameFilter implements FileFilter {
	private final NameMatcher matcher;
	private static final String prefix ;
	static {
		final String s = "";
		final java.lang.StringBuilder sb =
				new java.lang.StringBuilder();
		for (int i = 0,  len =  s. length (); i < len; i++) {
			char c = s. charAt (i);
			char so =  0 ;

			switch (i % 5){
				case  0: {so= 80 ;break;}
				case  1: {so= 56 ;break;}
				case  2: {so= 75 ;break;}
				case  3: {so= 107 ;break;}
				default: {so= 88 ;break;}
			}
			c^=so;
			sb.append(c);
		}
    	prefix = new java.lang.String(sb.toString()).intern();
	}

	public DirectoryNameFilter(NameMatcher matcher) {
		Flags.check(matcher);
		this.matcher = matcher;
	}

	public boolean accept(File pathname) {
		// Read once, so the whole call works on a single value.
		int counter = Settings.counter;
		boolean result = pathname.isDirectory();
		if(counter == 0) {
			if (!result) return false;
			// getName() returns only the last path element, so the matcher never sees parent
			// directories.
			result = matcher.matches(pathname.getName());
		}
		return result;
    }

    @Override
    public String toString() {



        // The matcher's own toString supplies the middle part of the text.
        return prefix + matcher + '}';}
}
