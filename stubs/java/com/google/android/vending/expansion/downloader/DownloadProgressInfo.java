/*
 * Stand-in for the app store expansion-file downloader's progress report (the downloader library
 * can't be had here): a the total bytes, b the bytes done.
 */
package com.google.android.vending.expansion.downloader;

public final class DownloadProgressInfo {
    public long a;
    public long b;

    public DownloadProgressInfo(long total, long done) {
        a = total;
        b = done;
    }
}
