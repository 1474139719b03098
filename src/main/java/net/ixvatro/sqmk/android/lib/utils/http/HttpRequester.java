/*
 * Sends HTTP GET and POST requests off the calling thread and copies response cookies into the
 * WebView cookie store. get and post hand their arguments to a new RequestThread, which calls
 * execute. execute builds a new DefaultHttpClient with https served by SystemTrustSocketFactory
 * and adds Accept-Language, the shared userAgent and the caller's headers. It then runs the
 * request, stores the Set-Cookie values and returns the response, client and content stream in a
 * ResponseHolder. Cookie access goes through cookieManager so that CookieSyncManager exists before
 * it is used.
 */
package net.ixvatro.sqmk.android.lib.utils.http;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public final class HttpRequester {
    private static String userAgent = null;

    /**
     * Method 0 means GET and any other value means POST, since execute only checks for 0; the
     * fields are set before start so that run sees them.
     */
    private static void startRequest(int method, String url, Map headers, Map params, ResponseCallback callback, Context context) {
        RequestThread thread = new RequestThread(method, context);
        thread.url = url;
        thread.headers = headers;
        thread.params = params;
        thread.callback = callback;
        thread.start();
    }

    /**
     * Calls cookieManager first so that CookieSyncManager has been created before the sync below.
     */
    public static final void clearCookies(Context context) {
        cookieManager(context).removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    /**
     * The field is static, so it applies to every later request; null leaves the header out.
     */
    public static void setUserAgent(String ua) {
        userAgent = ua;
    }

    public static final void post(String url, Map headers, Map params, ResponseCallback callback, Context context) {
        startRequest(1, url, headers, params, callback, context);
    }

    public static final void get(String url, Map headers, ResponseCallback callback, Context context) {
        startRequest(0, url, headers, null, callback, context);
    }

    static final ResponseHolder execute(int method, String url, Map headers, Map params, boolean keepCookies, Context context) throws Exception {
        URL u = new URL(url);
        // Rebuild the URL through URI so that illegal characters get escaped.
        try {
            // getPort gives -1 when the URL has no port, and URI treats that as no port; if URI
            // rejects the parts, the original string is used unchanged.
            url = new URI(u.getProtocol(), u.getUserInfo(), u.getHost(), u.getPort(), u.getPath(), u.getQuery(), u.getRef()).toURL().toString();
        } catch (URISyntaxException e) {
        }
        // The empty store only satisfies the parent constructor; the sockets come from
        // SystemTrustSocketFactory's own TLS context, which checks chains against the platform's
        // default trust store.
        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        trustStore.load(null, null);
        SSLSocketFactory sf = new SystemTrustSocketFactory(trustStore);
        sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        // Registering https on port 443 replaces the default https scheme, for this client only.
        Scheme sch = new Scheme("https", sf, 443);
        DefaultHttpClient httpClient = new DefaultHttpClient();
        httpClient.getConnectionManager().getSchemeRegistry().register(sch);
        HttpRequestBase httpmethod;
        HttpContext localContext = new BasicHttpContext();
        localContext.setAttribute("http.protocol.version", HttpVersion.HTTP_1_1);
        localContext.setAttribute("http.protocol.expect-continue", false);
        localContext.setAttribute("http.protocol.content-charset", "UTF-8");
        // Only GET sets the 30-second connect and read timeouts. Its params become client
        // parameters, not query string entries, so GET query data has to be in url.
        if (method == 0) {
            HttpParams httpParams = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
            HttpConnectionParams.setSoTimeout(httpParams, 30000);
            httpParams.setParameter("http.protocol.cookie-policy", "compatibility");
            if (params != null) {
                for (Map.Entry param : (Set<Map.Entry>) params.entrySet()) {
                    httpParams.setParameter((String) param.getKey(), param.getValue());
                }
            }
            httpmethod = new HttpGet(url);
        } else {
            httpmethod = new HttpPost(url);
            List<BasicNameValuePair> postParams = new ArrayList();
            if (params != null) {
                for (Map.Entry param : (Set<Map.Entry>) params.entrySet()) {
                    // Keys and values must be Strings or the cast throws; the form body is encoded
                    // as UTF-8.
                    postParams.add(new BasicNameValuePair((String) param.getKey(), (String) param.getValue()));
                }
            }
            ((HttpPost) httpmethod).setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
        }
        // Locale.toString uses an underscore, for example "en_US"; a language range takes a hyphen.
        httpmethod.addHeader("Accept-Language", Locale.getDefault().toString().replace('_', '-'));
        if (userAgent != null) {
            httpmethod.addHeader("User-Agent", userAgent);
        }
        if (headers != null) {
            for (Map.Entry header : (Set<Map.Entry>) headers.entrySet()) {
                // Each header value must be a List of Strings, and every element becomes its own
                // header with the same name.
                List values = (List) header.getValue();
                for (int i = 0; i < values.size(); i++) {
                    httpmethod.addHeader((String) header.getKey(), (String) values.get(i));
                }
            }
        }
        HttpResponse ret = httpClient.execute(httpmethod, localContext);
        if (keepCookies) {
            // HttpClient matches header names regardless of case; cookies are stored against the
            // rewritten url.
            Header[] cookieheaders = ret.getHeaders("SET-COOKIE");
            CookieManager cookieManager = cookieManager(context);
            for (int i = 0; i < cookieheaders.length; i++) {
                cookieManager.setCookie(url, cookieheaders[i].getValue());
            }
            cookieManager.removeExpiredCookie();
            CookieSyncManager.getInstance().sync();
        }
        return new ResponseHolder(ret, httpClient, ret.getEntity() == null ? null : ret.getEntity().getContent());
    }

    /**
     * CookieSyncManager.getInstance throws until createInstance has run, so the catch creates it
     * from the application context and syncs again; expired cookies are dropped before the manager
     * is returned.
     */
    private static CookieManager cookieManager(Context context) {
        try {
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            CookieSyncManager.createInstance(context.getApplicationContext());
            CookieSyncManager.getInstance().sync();
        }
        CookieManager.getInstance().acceptCookie();
        CookieManager.getInstance().removeExpiredCookie();
        return CookieManager.getInstance();
    }
}
