package net.ixvatro.sqmk.android.lib.utils;

/**
 * Holds the log tag that the library's messages are written under.
 */
public final class LibLogger {
    private static String tag;

    public static void setTag(String value) {
        tag = value;
    }
}
