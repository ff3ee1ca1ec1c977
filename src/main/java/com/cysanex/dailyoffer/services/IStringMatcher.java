package com.cysanex.dailyoffer.services;

/**
 * Checks whether a string matches a pattern.
 */
public interface IStringMatcher {
    /**
     * Argument order matters: the text to check comes first, then the pattern.
     */
    boolean isMatch(String toMatch, String pattern);
}
