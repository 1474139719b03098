/*
 * Stand-in for the app store expansion-file downloader's client callbacks: a(int) a new status,
 * a(Messenger) the service's Messenger once bound, a(DownloadProgressInfo) progress.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface m {
    void a(int status);

    void a(Messenger service);

    void a(DownloadProgressInfo progress);
}
