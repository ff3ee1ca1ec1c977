/*
 * Tests whether needle occurs within haystack after both are lowercased and run through
 * Util.removeAccents, so differences in case and accents do not stop a match.
 */
package com.cysanex.dailyoffer.services.impl;

import com.cysanex.dailyoffer.services.IStringMatcher;
import com.cysanex.dailyoffer.util.Util;

public class StaticMapStringMatcher implements IStringMatcher
{
    @Override
    public boolean isMatch(String haystack, String needle)
    {
        String flattenedHaystack = flatten(haystack);
        String flattenedNeedle = flatten(needle);

        return flattenedHaystack.contains(flattenedNeedle);
    }

    private static String flatten(String in)
    {
        String out = in.toLowerCase();

        return Util.removeAccents(out);
    }
}
