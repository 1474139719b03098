/*
 * Runs one HttpRequester.execute call on its own thread and hands the callback either the response
 * and content stream or a RequestException wrapping the failure. After the callback it shuts down
 * the request's connection manager.
 */
package net.ixvatro.sqmk.android.lib.utils.http;

import android.content.Context;

import java.util.Map;

import net.ixvatro.sqmk.android.lib.LibApplication;

final class RequestThread extends Thread {
    private final Context context;
    public ResponseCallback callback;
    public Map headers;
    private final boolean keepCookies;
    private final int method;
    public Map params;
    public String url;

    RequestThread(int method, Context context) {
        this.method = method;
        // This is fixed true, so every request made here stores cookies.
        this.keepCookies = true;
        this.context = context;
    }

    @Override
    public final void run() {
        RequestException exception = null;
        ResponseHolder rh = null;
        try {
            try {
                rh = HttpRequester.execute(this.method, this.url, this.headers, this.params, this.keepCookies, this.context);
            } catch (Exception e) {
                exception = new RequestException();
                exception.initCause(e);
                LibApplication.reportError();
            }
            if (rh == null) {
                this.callback.onResponse(null, null, exception);
            } else {
                this.callback.onResponse(rh.response, rh.content, exception);
            }
        } finally {
            // Shutdown runs after onResponse returns and releases the connection, so the callback
            // must finish reading content before it returns.
            if (rh != null) {
                try {
                    rh.client.getConnectionManager().shutdown();
                } catch (Exception ee) {
                    LibApplication.reportError();
                }
            }
        }
    }
}
