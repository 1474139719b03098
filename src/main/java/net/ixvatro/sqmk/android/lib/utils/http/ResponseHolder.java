package net.ixvatro.sqmk.android.lib.utils.http;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * A response with the client that holds its connection open until it is shut down.
 */
final class ResponseHolder {
    final HttpResponse response;
    final DefaultHttpClient client;
    final InputStream content;

    ResponseHolder(HttpResponse response, DefaultHttpClient client, InputStream content) {
        this.response = response;
        this.client = client;
        this.content = content;
    }
}
