/*
 * Fetches a list of entries for a device type with an unsigned GET and turns each JSON element
 * into a DeviceInfo. sendRequest builds query parameters from the session and from Build.
 * ResponseTask then calls parseResponse, which rebuilds items and notifies the listener. The
 * listener is called after each parse, and from onFailure only when no JSON arrived, so callers
 * read getItems from inside that callback.
 */
package net.ixvatro.sqmk.android.lib.api;

import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.ixvatro.sqmk.android.lib.web.request.Params;
import net.ixvatro.sqmk.android.lib.web.request.UrlBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceRequest extends ApiRequest {

    /**
     * Raw list of DeviceInfo objects. It is cleared at the start of each parse and each failure,
     * so earlier results are not kept.
     */
    private List items;
    private DeviceRequestListener listener;
    private int deviceType;

    public DeviceRequest(int deviceType, DeviceRequestListener l) {
        items = new ArrayList();
        this.deviceType = deviceType;
        listener = l;
    }

    @Override
    protected final void sendRequest() {
        // deviceType is sent as a decimal string; the OS release and model come from Build.
        HashMap params = new HashMap();
        params.put(Params.APP_ID, session.config.appId);
        params.put(Params.OS_VERSION, Build.VERSION.RELEASE);
        params.put(Params.MODEL, Build.MODEL);
        params.put(Params.APP_NAME, session.getAppName());
        params.put(Params.DEVICE_TYPE, String.valueOf(deviceType));
        params.put(Params.PLATFORM, Params.PLATFORM_ANDROID);
        // Path segments are the endpoint, the version and the app key, and params become the query
        // string.
        String uri = UrlBuilder.buildUri(UrlBuilder.BASE_URL,
                DeviceRequest.buildParamList(UrlBuilder.DEVICE_PATH), params);
        get(uri);
    }

    @Override
    protected final boolean parseResponse(JSONObject json) {
        items.clear();
        if (json != null) {
            try {
                // If the list array is missing, the outer catch leaves items empty, but the method
                // still notifies the listener and returns true.
                JSONArray jsons = json.getJSONArray(Params.LIST);
                for (int i = 0; i < jsons.length(); i++) {
                    // An element that fails to parse is skipped while the others are still added.
                    try {
                        DeviceInfo item = new DeviceInfo(this);
                        JSONObject j = jsons.getJSONObject(i);
                        item.name = ApiRequest.getJsonString(j,
                                Params.TITLE);
                        item.url = ApiRequest.getJsonString(j,
                                Params.URL);
                        // level comes from the ORDER field; getJsonInt makes a missing value -1.
                        item.level = ApiRequest.getJsonInt(j,
                                Params.ORDER);
                        item.count = ApiRequest.getJsonInt(j,
                                Params.COUNT);
                        item.rank = ApiRequest.getJsonInt(j,
                                Params.RANK);
                        item.startDate = ApiRequest.getJsonDate(j,
                                Params.START_DATE);
                        item.endDate = ApiRequest.getJsonDate(j,
                                Params.END_DATE);
                        item.summary = ApiRequest.getJsonString(j,
                                Params.SUMMARY);
                        item.thumbnailUrl = ApiRequest.getJsonString(j,
                                Params.THUMBNAIL_URL);
                        item.detailUrl = ApiRequest.getJsonString(j,
                                Params.DETAIL_URL);
                        items.add(item);
                    } catch (JSONException e) {
                    }
                }
            } catch (JSONException e) {
            }

            if (listener != null)
                listener.onItemsLoaded(this);
            // Returns true whenever JSON exists, even with an empty list. ResponseTask then calls
            // finishIfDone, which calls onFailure when the server result was not a success, and
            // that clears items after the listener has already seen them.
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected final void onFailure(JSONObject json) {
        items.clear();

        // Skips the listener when json is non-null. In that case it reaches here through
        // finishIfDone after parseResponse has already notified the listener, so this check
        // prevents a second call.
        if (listener != null && json == null)
            listener.onItemsLoaded(this);
    }

    /**
     * Returns the live list, which the next parse or failure clears.
     */
    public final List getItems() {
        return items;
    }
}
