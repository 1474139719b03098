/*
 * Stand-in for the app store licence library's checker and its licence server. No server can be
 * had here, so every check is refused: a(callback) answers on the main thread, as the server's
 * reply would arrive, with the refusal a(int) and reason 1 (not licensed).
 */
package com.google.android.vending.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class i {
    public i(Context context, t policy, String publicKey) {
    }

    public void a(final m callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.a(1);
            }
        });
    }
}
