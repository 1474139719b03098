/*
 * Merges the three request callbacks into one path. Each completed request is wrapped with its own
 * class as a type tag and forwarded to a single WrapperListener, which recovers it via
 * getRequestOfType.
 */
package net.ixvatro.sqmk.android.lib.core;

import net.ixvatro.sqmk.android.lib.api.DeviceRequest;
import net.ixvatro.sqmk.android.lib.api.DeviceRequestListener;
import net.ixvatro.sqmk.android.lib.api.ItemRequest;
import net.ixvatro.sqmk.android.lib.api.ItemRequestListener;
import net.ixvatro.sqmk.android.lib.api.ListRequest;
import net.ixvatro.sqmk.android.lib.api.ResultListener;

public final class RequestDispatcher extends StatusHelper
implements ItemRequestListener, DeviceRequestListener, ResultListener {
	/**
	 * API受信リスナ
	 */
	public WrapperListener listener;
	
	/**
	 * The class passed here must be the one consumers ask for, since lookup compares classes
	 * exactly.
	 */
	@Override
	public final void onItemsLoaded(ItemRequest request) {
		RequestWrapper wrapper = new RequestWrapper(this, request, ItemRequest.class);
		this.dispatch(wrapper);
	}
	
	@Override
	public final void onItemsLoaded(DeviceRequest request) {
		RequestWrapper wrapper = new RequestWrapper(this, request, DeviceRequest.class);
		this.dispatch(wrapper);
	}
	
	@Override
	public final void onItemsLoaded(ListRequest request) {
		RequestWrapper wrapper = new RequestWrapper(this, request, ListRequest.class);
		this.dispatch(wrapper);
	}
	
	/**
	 * With no listener set the wrapper is dropped; nothing keeps it for later delivery.
	 */
	public final void dispatch(RequestWrapper wrapper) {
		if (this.listener != null) {
			this.listener.onWrapped(wrapper);
		}
	}
}
