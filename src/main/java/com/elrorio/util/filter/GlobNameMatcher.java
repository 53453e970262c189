/*
 * A NameMatcher that hands each name to a Glob, which is either passed in ready-made or built from
 * a pattern string. toString wraps the Glob's text between a static prefix and a closing brace.
 * When Flags.enabled is set, toString also raises the shared Settings.counter by one, and the file
 * filters in this package read that counter.
 */
package com.elrorio.util.filter;

import com.elrorio.util.Flags;
import com.elrorio.util.Glob;

public class GlobNameMatcher implements NameMatcher {
	private final Glob glob;
	private static final String prefix ;
	static {
    	final String s = "";
    	final java.lang.StringBuilder sb =
    			new java.lang.StringBuilder();
    	for (int i = 0, len = s.length();i<len;i++)	{
    		char c = s.charAt(i);
    		char so = 0 ;
    		switch (i % 5){
				case 0 : {so = 43 ; break;}
				case 1 : {so = 107 ; break;}
				case 2 : {so = 74 ; break;}
				case 3 : {so = 17 ; break;}
				default : {so =  1 ; break;}
			}
			c^=so;
			sb.append(c);
    	}
    	prefix = new java.lang.String(sb.toString()).intern();
    }

	public GlobNameMatcher(Glob glob) {
		this.glob = glob;
	}

	/**
	 * Creates new glob matcher from the pattern
	 *
	 * @param pattern glob pattern string
	 */
	public GlobNameMatcher(String pattern) {
		// Parsing the pattern, and reporting any errors in it, is left to Glob.
		this(new Glob(pattern));
	}

	public boolean matches(String name) {
		return glob.matches(name);
	}

	@Override
	public String toString() {
		int counter = Settings.counter;
		// Settings.counter is read before the text is built and is written back only when
		// Flags.enabled is set.
		final String res = prefix + glob + '}';
		if(Flags.enabled) {
				counter++;
				Settings.counter = counter;
		}

	return res; }
}
