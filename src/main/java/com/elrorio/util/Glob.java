/*
 * Matches a whole name against a shell-style pattern by walking both strings in step. Literal
 * characters and '?' consume one name character, a bracket set tests one character against its
 * members and ranges, and '*' recurses over every possible split. A pattern that runs out before
 * the name fails.
 */
package com.elrorio.util;

/**
 * A shell-style pattern (<code>*</code>, <code>?</code>, <code>[..]</code>) matched against one name.
 */
public class Glob {

    private final String pattern;

    public Glob(String pattern) {
        Flags.checkNotNull((Object) pattern);
        this.pattern = pattern;
    }

    public static boolean hasWildcards(String s) {
        return s.indexOf('*') >= 0 || s.indexOf('?') >= 0 || s.indexOf('[') >= 0;
    }

    public boolean matches(String name) {
        return matches(0, name, 0);
    }

    private boolean matches(int p, String name, int n) {
        while (p < pattern.length()) {
            char c = pattern.charAt(p);
            if (c == '*') {
                // Tries every length for the star, zero included, so "a*" matches "a"; the
                // recursion backtracks when a split fails.
                for (int i = n; i <= name.length(); i++) {
                    if (matches(p + 1, name, i)) {
                        return true;
                    }
                }
                return false;
            }
            if (n >= name.length()) {
                return false;
            }
            char ch = name.charAt(n);
            if (c == '[') {
                // Searching from p + 2 keeps a ']' just after '[' inside the set, so "[]a]"
                // matches ']' or 'a'; with no closing bracket, '[' is a literal.
                int end = pattern.indexOf(']', p + 2);
                if (end < 0) {
                    if (ch != c) {
                        return false;
                    }
                } else {
                    if (!inClass(pattern.substring(p + 1, end), ch)) {
                        return false;
                    }
                    p = end;
                }
            } else if (c != '?' && c != ch) {
                return false;
            }
            p++;
            n++;
        }
        return n == name.length();
    }

    private static boolean inClass(String set, char ch) {
        boolean negate = set.length() > 1 && (set.charAt(0) == '!' || set.charAt(0) == '^');
        boolean found = false;
        for (int i = negate ? 1 : 0; i < set.length(); i++) {
            char lo = set.charAt(i);
            char hi = lo;
            // A range needs a character after '-', so a trailing '-' is literal: "[a-]" matches
            // 'a' or '-'.
            if (i + 2 < set.length() && set.charAt(i + 1) == '-') {
                hi = set.charAt(i + 2);
                i += 2;
            }
            if (ch >= lo && ch <= hi) {
                found = true;
            }
        }
        return found != negate;
    }

    @Override
    public String toString() {
        return pattern;
    }
}
