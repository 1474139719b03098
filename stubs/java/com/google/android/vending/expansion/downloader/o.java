/*
 * Stand-in for the app store expansion-file downloader's client stub: a() the client's
 * Messenger, a(Context) connects to the service, b(Context) disconnects.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface o {
    Messenger a();

    void a(Context context);

    void b(Context context);
}
