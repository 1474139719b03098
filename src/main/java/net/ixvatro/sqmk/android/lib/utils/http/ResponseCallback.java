package net.ixvatro.sqmk.android.lib.utils.http;

import java.io.InputStream;

import org.apache.http.HttpResponse;

/**
 * Called on the request's own thread. On failure the response and contents are null and ex is set.
 */
public interface ResponseCallback {
    void onResponse(HttpResponse response, InputStream contents, RequestException ex);
}
