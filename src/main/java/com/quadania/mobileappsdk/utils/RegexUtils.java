package com.quadania.mobileappsdk.utils;

public class RegexUtils {
    /** The input's parts between the matches of the regex. */
    public static String[] getSplits(String input, String regex) {
        return input == null ? new String[0] : input.split(regex);
    }
}
