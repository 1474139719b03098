/*
 * Sends a search query with app and client identifiers as a signed POST and turns the response
 * list into Item objects. ResponseTask must verify the response signature before it calls
 * parseResponse. parseResponse rebuilds items and notifies the listener whenever JSON is present.
 * onFailure clears items and notifies only when there is no JSON, which covers a missing body and
 * a rejected signature.
 */
package net.ixvatro.sqmk.android.lib.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ixvatro.sqmk.android.lib.web.request.Params;
import net.ixvatro.sqmk.android.lib.web.request.UrlBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemRequest extends ApiRequest {

    private List items;
    private ItemRequestListener listener;
    private String query;

    public ItemRequest(String query, ItemRequestListener l) {
        items = new ArrayList();
        this.query = query;
        listener = l;
    }

    @Override
    protected final void sendRequest() {
        // Form fields. request adds the version and the request id to this same map before
        // signing, so all of them are covered by the signature.
        Map p = new HashMap();
        p.put(Params.QUERY, query);
        p.put(Params.APP_ID, ApiRequest.session.config.appId);
        p.put(Params.APP_NAME, ApiRequest.session.getAppName());
        p.put(Params.FLAG, "1");
        p.put(Params.CLIENT_KEY, ApiRequest.session.clientKey);

        // A null params map keeps the URL free of a query string, so all the data travels in the
        // signed body.
        String uri = UrlBuilder.buildUri(UrlBuilder.BASE_URL,
                ItemRequest.buildParamList(UrlBuilder.ITEM_PATH), null);
        post(uri, p);
    }

    @Override
    protected final boolean parseResponse(JSONObject json) {
        items.clear();
        if (json != null) {
            try {
                // If the list array is missing, items stays empty, but the listener is still
                // notified and true is returned.
                JSONArray jsons = json.getJSONArray(Params.LIST);
                for (int i = 0; i < jsons.length(); i++) {
                    // An element that fails to parse is skipped and the loop continues.
                    try {
                        Item item = new Item(this);
                        JSONObject j = jsons.getJSONObject(i);
                        item.title = ApiRequest.getJsonString(j,
                                Params.TITLE);
                        item.subtitle = ApiRequest.getJsonString(j,
                                Params.SUBTITLE);
                        // sortOrder becomes -1 when ORDER is missing or not an integer.
                        item.sortOrder = ApiRequest.getJsonInt(j,
                                Params.ORDER);
                        item.imageUrl = ApiRequest.getJsonString(j,
                                Params.IMAGE_URL);
                        items.add(item);
                    } catch (JSONException e) {
                    }
                }
            } catch (JSONException e) {
            }

            if (listener != null)
                listener.onItemsLoaded(this);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected final void onFailure(JSONObject json) {
        items.clear();

        // When json is non-null, parseResponse has already notified the listener, so it is not
        // called again here.
        if (listener != null && json == null)
            listener.onItemsLoaded(this);
    }

    public final List getItems() {
        return items;
    }
}
