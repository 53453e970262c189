/*
 * A FileFilter that accepts a path when it is a regular file and its last name element matches the
 * given NameMatcher. When Settings.counter is zero, accept checks isFile first and asks the
 * matcher only if that check passes. Otherwise it returns the isFile result alone.
 */
package com.elrorio.util.filter;

import com.elrorio.util.Flags;

import java.io.File;
import java.io.FileFilter;

/**
 * Represents a FileFilter, which tests if the given object represents a file
 * and  it's name matches the specified NameMatcher
 */
public class FileNameFilter implements FileFilter {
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
				case  0: {so= 12 ;break;}
				case  1: {so= 61 ;break;}
				case  2: {so=  1 ;break;}
				case  3: {so= 46 ;break;}
				default: {so= 86 ;break;}
			}
			c^=so;
			sb.append(c);
		}
    	prefix = new java.lang.String(sb.toString()).intern();
	}


	public FileNameFilter(NameMatcher matcher) {
		Flags.check(matcher);
		this.matcher = matcher;
	}

	public boolean accept(File pathname) {
		int counter = Settings.counter;
		// isFile() is false for directories and also for paths that do not exist, so such paths
		// never reach the matcher.
		boolean result = pathname.isFile();
		if(counter == 0) {
			if (!result) return false;
			// The matcher sees only the name without its parent directories, e.g. "a.txt" for
			// dir/a.txt.
			result = matcher.matches(pathname.getName());
		}
		return result;
    }
  @Override
  public String toString() {
	  return prefix + matcher + '}';
  }
}
