/*
 * Runs on the UI thread from init to create ApiRequest's main-looper Handler.
 */
package net.ixvatro.sqmk.android.lib.api;

import android.os.Handler;

final class MainHandlerInit implements Runnable {
    @Override
    public final void run() {
        ApiRequest.mainHandler = new Handler(ApiRequest.activity.getMainLooper());
    }
}
