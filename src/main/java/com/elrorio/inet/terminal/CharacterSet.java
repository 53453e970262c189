package com.elrorio.inet.terminal;

/**
 * Maps a received character to the character shown.
 */
public interface CharacterSet {

    char encode(char ch);
}
