/*
 * Pairs a request with a type tag so listeners can recover the typed request and run it with a
 * single exception type.
 */
package net.ixvatro.sqmk.android.lib.core;

import net.ixvatro.sqmk.android.lib.api.ApiException;
import net.ixvatro.sqmk.android.lib.api.ApiRequest;

public final class RequestWrapper {
	final StatusHelper owner;
	ApiRequest request;
	private Class requestType;
	
	public RequestWrapper(StatusHelper owner, ApiRequest request, Class reqType) {
		this.owner = owner;
		this.request = request;
		this.requestType = reqType;
	}
	
	public final ApiRequest getRequestOfType(Class reqType) {
		// Exact class match: a wrapper tagged ListRequest.class returns null when asked for
		// ApiRequest.class.
		if (this.requestType.equals(reqType)) {
			return this.request;
		} else {
			return null;
		}
	}
	
	public final void execute() throws ApiException {
		try {
			this.request.execute();
		} catch (ApiException e) {
			throw e;
		} catch (Exception e) {
			// その他の例外は ApiException に包んで投げ直す
			ApiException wrapped = new ApiException(null);
			// initCause keeps the original exception reachable from the rethrown ApiException.
			wrapped.initCause(e);
			throw wrapped;
		}
	}
}
