/*
 * Fetches a user's item list from the server and turns the JSON reply into ListItem objects. The
 * constructor stores the IDs and listener, and sendRequest posts them with app and session values.
 * parseResponse or onFailure then refills or empties the items list and passes this request to the
 * listener, which reads the result through getItems.
 */
package net.ixvatro.sqmk.android.lib.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import net.ixvatro.sqmk.android.lib.web.request.Params;
import net.ixvatro.sqmk.android.lib.web.request.UrlBuilder;

public class ListRequest extends ApiRequest {
	/**
	 * コンストラクタ
	 * @param userId	ユーザID
	 * @param clientId	クライアントID
	 * @param listener	受信リスナ
	 */
	public ListRequest(String userId, String clientId, ResultListener listener) {
		super();
		this.userId = userId;
		this.clientId = clientId;
		this.listener = listener;
	}
	
	@Override
	protected final void sendRequest() {
		// Body fields combine the caller's user and client IDs with the app ID, app name and
		// client key taken from the inherited session.
		Map<String, String> params = new HashMap<String, String>();
		params.put(Params.USER_ID, this.userId);
		params.put(Params.CLIENT_ID, this.clientId);
		params.put(Params.APP_ID, session.config.appId);
		params.put(Params.APP_NAME, session.getAppName());
		params.put(Params.CLIENT_KEY, session.clientKey);
		String url = UrlBuilder.buildUri(UrlBuilder.BASE_URL, 
				buildParamList(UrlBuilder.LIST_PARAMS), null);
		this.post(url, params);
	}
	
	@SuppressWarnings("empty-statement")
	@Override
	protected final boolean parseResponse(JSONObject response) {
		boolean result = false;
		// Cleared first so a later parse never keeps items from an earlier reply; a null response
		// returns false with the list empty and no callback.
		this.items.clear();
		if (response != null) {
			result = true;
			try {
				// A reply without the items array still returns true and notifies the listener,
				// just with an empty list; an element that fails to parse is skipped while the
				// rest are kept.
				JSONArray jsonItems = response.getJSONArray(Params.ITEMS);
				for (int i = 0; i < jsonItems.length(); ++i) {
					try {
						ListItem item = new ListItem(this);
						JSONObject json = jsonItems.getJSONObject(i);
						item.name = this.getJsonString(json, Params.NAME);
						item.url = this.getJsonString(json, Params.URL);
						item.level = this.getJsonInt(json, Params.LEVEL);
						item.count = this.getJsonInt(json, Params.COUNT);
						item.startDate = this.getJsonString(json, Params.START_DATE);
						item.rank = this.getJsonString(json, Params.RANK);
						item.endDate = this.getJsonString(json, Params.END_DATE);
						item.summary = this.getJsonString(json, Params.SUMMARY);
						item.thumbnailUrl = this.getJsonString(json, Params.THUMBNAIL_URL);
						this.items.add(item);
					} catch (JSONException ignore) {
						;
					}
				}
			} catch (JSONException ignore) {
				;
			}
			if (this.listener != null) {
				this.listener.onItemsLoaded(this);
			}
		}
		return result;
	}
	
	@Override
	protected final void onFailure(JSONObject response) {
		this.items.clear();
		// Only a null response reaches the listener here, so it sees an empty list; a failure that
		// carries a JSON body is not reported to it.
		if (this.listener != null && response == null) {
			this.listener.onItemsLoaded(this);
		}
	}

	/**
	 * Returns the internal list itself, refilled on each parse, not a copy.
	 */
	public final List getItems() {
		return this.items;
	}
	
	/**
	 * リクエストしたユーザID
	 */
	private String userId;
	/**
	 * リクエストしたクライアントID
	 */
	private String clientId;
	/**
	 * 受信したアイテム情報のリスト
	 */
	private List items = new ArrayList();
	/**
	 * 受信リスナ
	 */
	private ResultListener listener;
}
