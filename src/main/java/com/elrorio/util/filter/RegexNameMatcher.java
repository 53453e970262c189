/*
 * A NameMatcher backed by a compiled java.util.regex Pattern. Its toString wraps the pattern text
 * between a static prefix and a closing brace.
 */
package com.elrorio.util.filter;

import java.util.regex.Pattern;

/**
 * Represents a Regular Expression NameMatcher
 */
public class RegexNameMatcher implements NameMatcher {
	private final Pattern pattern;
    private static final String prefix ;
    static {
    	final String s = "";
    	final java.lang.StringBuilder sb =
    			new java.lang.StringBuilder();
    	for (int i = 0, len = s.length();i<len;i++)	{
    		char c = s.charAt(i);
    		char so = 0 ;
    		switch (i % 5){
				case 0 : {so = 123 ; break;}
				case 1 : {so = 45 ; break;}
				case 2 : {so = 101 ; break;}
				case 3 : {so = 109 ; break;}
				default : {so = 93 ; break;}
			}
			c^=so;
			sb.append(c);
    	}
    	prefix = new java.lang.String(sb.toString()).intern();
    }


	/**
	 * Creates new regular expression matcher from the pattern
	 * @param pattern compiled regular expression pattern
	 */
	public RegexNameMatcher(Pattern pattern) {
		// The caller compiles the pattern, so syntax errors surface at the caller and not here.
		this.pattern       = pattern;
	}

	public boolean matches(String name) {
		// matches() requires the whole name to match, not just part of it. For example, pattern
		// a.c accepts abc but not xabcx, whereas find() would accept both.
		return pattern.matcher(name).matches();
	}

	@Override
	public String toString() {
		return prefix
			+ pattern
			+ '}';
	}
}
