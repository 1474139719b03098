/*
 * Stand-in for the app store expansion-file downloader's service side, as a client sees it:
 * a(Messenger) hands the service the Messenger that it reports to.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface n {
    void a(Messenger client);
}
