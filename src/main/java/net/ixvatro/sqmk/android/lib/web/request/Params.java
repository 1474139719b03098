/*
 * Names the keys of the API's parameters and answer fields as string constants, so code that
 * builds requests and code that parses answers share one spelling. PLATFORM_ANDROID is the one
 * value among them rather than a key name.
 */
package net.ixvatro.sqmk.android.lib.web.request;

/**
 * API のパラメータ名と値
 */
public final class Params {
    /**
     * These are compile-time constant strings, so Java inlines them into every class that uses
     * them; changing one means recompiling those classes too.
     */
    public static final String APP_ID = "app_id";
    public static final String APP_NAME = "app_name";
    public static final String CLIENT_ID = "client_id";
    public static final String CLIENT_KEY = "client_key";
    public static final String COUNT = "count";
    public static final String DETAIL_URL = "detail_url";
    public static final String DEVICE_TYPE = "device_type";
    public static final String END_DATE = "end_date";
    public static final String FLAG = "flag";
    public static final String IMAGE_URL = "image_url";
    public static final String ITEMS = "items";
    public static final String LEVEL = "level";
    public static final String LIST = "list";
    public static final String MODEL = "model";
    public static final String NAME = "name";
    public static final String ORDER = "order";
    public static final String OS_VERSION = "os_version";
    public static final String PLATFORM = "platform";
    public static final String PLATFORM_ANDROID = "android";
    public static final String QUERY = "query";
    public static final String RANK = "rank";
    public static final String REQUEST_ID = "request_id";
    /**
     * RESULT_CODE and RESULT_MESSAGE carry an answer's status, as in the JSON answers
     * ApiRequestTest feeds straight to a request.
     */
    public static final String RESULT_CODE = "result_code";
    public static final String RESULT_MESSAGE = "result_message";
    public static final String START_DATE = "start_date";
    public static final String SUBTITLE = "subtitle";
    public static final String SUMMARY = "summary";
    public static final String THUMBNAIL_URL = "thumbnail_url";
    public static final String TITLE = "title";
    public static final String URL = "url";
    public static final String USER_ID = "user_id";
    public static final String VERSION = "version";
}
