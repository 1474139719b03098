/*
 * Base class for HTTP API calls, built on static state that all requests share. init stores an
 * AppSession, checks a build-number resource, builds the version query, loads a broker session and
 * then creates a main-thread Handler. A subclass's sendRequest calls get or post. These add locale
 * and broker-session headers, append the version and, for signed calls, a new request id and a
 * SHA-256 signature header, then hand off to HttpRequester with this object as the callback.
 * onResponse decodes the body, parses the JSON and posts a ResponseTask to the main handler. That
 * task sets the result fields and calls parseResponse or onFailure. init must complete before any
 * execute.
 */
package net.ixvatro.sqmk.android.lib.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.ixvatro.sqmk.android.lib.LibApplication;
import net.ixvatro.sqmk.android.lib.core.AppSession;
import net.ixvatro.sqmk.android.lib.core.InitConfig;
import net.ixvatro.sqmk.android.lib.utils.HashUtils;
import net.ixvatro.sqmk.android.lib.utils.http.HttpRequester;
import net.ixvatro.sqmk.android.lib.utils.http.RequestException;
import net.ixvatro.sqmk.android.lib.utils.http.ResponseCallback;
import net.ixvatro.sqmk.android.lib.web.request.Params;
import net.ixvatro.sqmk.android.lib.web.request.UrlBuilder;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * API リクエストの抽象クラス
 * 
 * すべての API リクエストはこのクラスを継承すること。
 */
public abstract class ApiRequest implements ResponseCallback {
    /**
     * Set by init and read by MainHandlerInit to reach the main looper.
     */
    static Activity activity;
    /**
     * Stays null until the runnable posted by init has run on the UI thread; onResponse posts
     * every ResponseTask to it.
     */
    static Handler mainHandler;

    static AppSession session;
    /**
     * Stays null when loadBrokerSession fails, and then no broker-session header is sent.
     */
    private static String brokerSession = null;

    /**
     * Built in init as "label.number"; GET sends it through versionQuery and POST sends it as a
     * form field.
     */
    private static String appVersion = null;
    private static String versionQuery = null;

    /**
     * Set to true after the request is handed to HttpRequester; cleared by onResponse and by
     * resetState.
     */
    private boolean pending;
    /**
     * Id of the most recent signed request; ResponseTask puts it at the front of the string used
     * to check the response signature.
     */
    String requestId;
    /**
     * ResponseTask reads this to decide whether the response signature must be checked.
     */
    boolean signed;
    /**
     * Joins with '?' when url has no query yet, otherwise with '&'. For example, "a?x=1" plus
     * "y=2" gives "a?x=1&y=2". The fragment is appended unencoded.
     */
    private static String appendQuery(String url, String appended) {
        StringBuilder sb = new StringBuilder(url);
        if (url.indexOf("?") >= 0) {
            sb.append("&");
        } else {
            sb.append("?");
        }
        sb.append(appended);

        return sb.toString();
    }

    /**
     * A method of 0 means GET and any other value means POST. Each header name maps to a list with
     * one value.
     */
    private void request(int method, String url, Map<String, String> map,
            boolean signed) {
        this.signed = signed;
        Map<String, List<String>> headers = new HashMap<String, List<String>>();
        if (brokerSession != null) {
            List<String> l = new ArrayList<String>();
            l.add(brokerSession);
            headers.put(UrlBuilder.HEADER_BROKER_SESSION, l);
        }
        {
            List<String> l = new ArrayList<String>();
            l.add(Locale.getDefault().toString());
            headers.put(UrlBuilder.HEADER_LOCALE, l);
        }
        // GET: the version comes first, then each map entry unencoded. When signed, the request id
        // goes last so that the signed query includes it.
        if (method == 0) {
            String query = appendQuery(url, versionQuery);
            if (map != null) {
                for (Map.Entry<String, String> param : map.entrySet()) {
                    query = appendQuery(query, param.getKey() + "="
                            + param.getValue());
                }
            }
            if (this.signed) {
                query = appendQuery(query, Params.REQUEST_ID + "=" + newRequestId());
                // signRequest takes the path and the query back out of this full URL. Because
                // there are no post params, the body part is empty.
                signRequest(headers, query, null);
            }
            HttpRequester.get(query, headers, this, ApiRequest.session.context);
        } else {
            // A null map is replaced. A caller's map is changed in place: the version and the
            // request id are added to it before signing.
            if (map == null)
                map = new HashMap<String, String>();

            map.put(Params.VERSION, appVersion);
            if (this.signed) {
                map.put(Params.REQUEST_ID, newRequestId());
                signRequest(headers, url, map);
            }
            HttpRequester.post(url, headers, map, this,
                    ApiRequest.session.context);
        }

        pending = true;
    }

    /**
     * Must run before any request. If AppSession.instance already exists it is kept, so the config
     * built by a later call is ignored, but the checks and static fields run again.
     */
    public static void init(Activity activity, String appId,
            String appName, String clientKey,
            String appKey, String secretKey) throws Exception {
        InitConfig config = new InitConfig(activity, appId, appName,
                clientKey, appKey, secretKey);
        if (AppSession.instance == null) {
            AppSession.instance = new AppSession(config);
        }
        ApiRequest.session = AppSession.instance;

        // Tries the library's own resource first and then the assets path. It throws only when
        // neither file exists, and checkBuildNumber itself throws when the content does not match.
        String iniPath = "/net/ixvatro/sqmk/android/lib/res/ct.inf";
        if (!checkBuildNumber(iniPath)) {
            iniPath = "/assets/ct.inf";
            if (!checkBuildNumber(iniPath)) {
                String str = "Not specified buildno. Please set correct 'ct.inf' in "
                        + iniPath;
                Log.e("net.ixvatro.lib", str);
                throw new Exception(str);
            }
        }
        appVersion = String.format("%s.%d", "EX.1.0.4", 1385606535L);
        versionQuery = String.format("%s=%s", Params.VERSION, appVersion);

        // Must run after session is set, because loadBrokerSession uses session.context.
        brokerSession = loadBrokerSession();

        ApiRequest.activity = activity;
        // Posted to the UI thread, so init returns before mainHandler exists.
        activity.runOnUiThread(new MainHandlerInit());
    }

    /**
     * Signs the string "path|query|body|halfKey" with SHA-256 and stores the result under the
     * signature header. body is the URL-encoded post params joined with '&' in map iteration
     * order, with the leading '&' removed. halfKey is the first half of the secret key; for a
     * 7-character key, length/2 = 3 gives its first 3 characters. If sha256 returns null, no
     * header is added.
     */
    private static void signRequest(Map<String, List<String>> headers,
            String url, Map<String, String> postParams) {
        String body = "";
        if (postParams != null) {
            for (Map.Entry<String, String> param : postParams.entrySet()) {
                body += "&" + URLEncoder.encode(param.getKey()) + "="
                        + URLEncoder.encode(param.getValue());
            }
            if (body.length() > 0) {
                body = body.substring(1);
            }
        }

        Uri uri = Uri.parse(url);
        String query = uri.getQuery();
        String path = uri.getPath();
        String halfKey = getSecretKey();
        halfKey = halfKey.substring(0, halfKey.length() / 2);

        String stringToSign = path + '|' + query + '|' + body + '|'
                + halfKey;
        String signature = HashUtils.sha256(stringToSign);
        if (signature != null) {
            List<String> l = new ArrayList<String>();
            l.add(signature);
            headers.put(UrlBuilder.HEADER_SIGNATURE, l);
        }
    }

    /**
     * Returns -1 when the field is missing, is "null" or does not parse as an int; any exception
     * is swallowed.
     */
    public static int getJsonInt(JSONObject obj, String name) {
        int ret = -1;
        try {
            ret = Integer.parseInt(getJsonString(obj, name));
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Path segments for UrlBuilder.buildUri, in this order: endpoint, config appVersion, appKey.
     */
    protected static List<String> buildParamList(String endpoint) {
        List<String> params = new ArrayList<String>();
        params.add(endpoint);
        params.add(session.config.appVersion);
        params.add(session.config.appKey);
        return params;
    }

    /**
     * Parses "yyyy/MM/dd HH:mm:ss" with the default time zone; returns null when the field is
     * missing or badly formed.
     */
    public static Date getJsonDate(JSONObject obj, String name) {
        Date d = null;
        try {
            String str = getJsonString(obj, name);
            d = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(str);
        } catch (Exception e) {
        }
        return d;
    }

    /**
     * Returns false only when the resource is absent. The content read as ISO-8859-1 must equal
     * the required number exactly, without trimming, or this throws.
     */
    private static boolean checkBuildNumber(String iniPath) throws Exception {
        boolean ret = false;

        Long requiredBuildNumber = 1385606535L;
        InputStream is = session.getClass().getResourceAsStream(
                iniPath);
        if (is != null) {
            String content = HashUtils.readStream(is,
                    "ISO-8859-1");

            if (!content.equals(requiredBuildNumber.toString())) {
                String msg = "Unmatch Lib Buildno. Please set correct 'ct.inf' in "
                        + iniPath;
                Log.e("net.ixvatro.lib", msg);
                throw new Exception(msg);
            }

            ret = true;
        }
        return ret;
    }

    /**
     * Reads "brksession" from the "Settings" preferences of another installed package. Any
     * failure, such as the package being absent, is reported and gives null.
     */
    private static String loadBrokerSession() {
        String storedSession = null;
        try {
            Context context = ApiRequest.session.context.createPackageContext(
                    "com.ixvatro.internal.sqmkbrkapp", Context.CONTEXT_RESTRICTED);
            SharedPreferences p = context.getSharedPreferences("Settings",
                    Activity.MODE_PRIVATE);
            storedSession = p.getString("brksession",
                    "00000000000000000000000000000000");
        } catch (Exception e) {
            LibApplication.reportError();
        }
        return storedSession;
    }
    
    private String newRequestId() {
        requestId = UUID.randomUUID().toString();
        return requestId;
    }
    /**
     * Reads through AppSession.getInstance rather than the static session field.
     */
    static String getSecretKey() {
        return AppSession.getInstance().config.secretKey;
    }

    /**
     * Result fields written by resetState and ResponseTask on the main thread and exposed through
     * the getters below.
     */
    String errorMessage;
    boolean success;
    RequestException responseInfo;
    int resultCode;
    String resultDetail;

    /**
     * Returns null for a null obj, a missing key (the JSONException is caught) or the literal text
     * "null". Otherwise each <br> in any letter case becomes a newline: "a<BR>b" gives "a\nb".
     */
    public static String getJsonString(JSONObject obj, String name) {
        String str = null;
        try {
            if (obj != null)
                str = obj.getString(name);

            if (str == null || "null".equals(str)) {
                str = null;
            } else {
                str = str.replaceAll("<[Bb][Rr]>", "\n");
            }
        } catch (JSONException e) {
        }
        return str;
    }

    /**
     * Puts the request back into its failed defaults: a communication-failure message, resultCode
     * 9 and success false. ResponseTask calls it again before applying the server result.
     */
    final void resetState() {
        errorMessage = "通信に失敗しました";
        success = false;
        resultCode = 9;
        pending = false;
    }

    /**
     * Any exception thrown by sendRequest is wrapped in an ApiException with the original as its
     * cause. The result arrives later through ResponseTask, not here.
     */
    public final void execute() throws ApiException {
        resetState();
        try {
            sendRequest();
        } catch (Exception e) {
            LibApplication.reportError();
            ApiException ex = new ApiException(this);
            ex.initCause(e);
            throw ex;
        }
    }

    // API 固有の処理をサブクラスに実装させる
    protected abstract void sendRequest();

    /**
     * Every POST is signed.
     */
    protected final void post(String url, Map<String, String> postParams) {
        request(1, url, postParams, true);
    }

    /**
     * Every GET is unsigned, and the url must already carry its parameters.
     */
    protected final void get(String url) {
        request(0, url, null, false);
    }

    /**
     * Reads the body as UTF-8, URL-decodes it and strips '\r'. If decoding throws
     * UnsupportedEncodingException, jsonText keeps the raw text. If JSON parsing fails, it retries
     * with the newlines removed, and json stays null if that also fails.
     */
    @Override
    public final void onResponse(HttpResponse response,
            InputStream contents, RequestException ex) {
        pending = false;
        responseInfo = ex;
        
        String rawString = HashUtils.readStream(contents,
                "UTF-8");

        String jsonText = rawString;
        try {
            rawString = URLDecoder.decode(rawString, "UTF-8");
            jsonText = rawString.replace("\r", "");
        } catch (UnsupportedEncodingException e) {
            LibApplication.reportError();
        }
        
        JSONObject json = null;
        try {
            json = new JSONObject(jsonText);
        } catch (JSONException e) {
            try {
                json = new JSONObject(jsonText.replace("\n", ""));
            } catch (JSONException e2) {
            }
        }
        ResponseTask task = new ResponseTask(this);
        task.json = json;
        task.httpResponse = response;
        // The decoded text, not the raw bytes, is what ResponseTask uses to check the signature.
        task.body = rawString;

        mainHandler.post(task);
    }

    /**
     * Calls onFailure with the same json when success is false, and returns success.
     */
    protected final boolean finishIfDone(JSONObject json) {
        if (!success) {
            onFailure(json);
        }
        return success;
    }

    /**
     * Returning false makes ResponseTask call onFailure with the same json.
     */
    protected abstract boolean parseResponse(JSONObject json);

    protected abstract void onFailure(JSONObject json);

    public final boolean isSuccess() {
        return success;
    }

    public final RequestException getResponseInfo() {
        return responseInfo;
    }

    public final String getErrorMessage() {
        return errorMessage;
    }

    public final int getResultCode() {
        return resultCode;
    }
}
