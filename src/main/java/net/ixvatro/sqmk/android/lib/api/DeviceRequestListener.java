package net.ixvatro.sqmk.android.lib.api;

/**
 * 端末情報受信リスナ
 */
public interface DeviceRequestListener {
	/**
	 * 受信コールバック
	 * @param request	受信したリクエスト
	 */
	void onItemsLoaded(DeviceRequest request);
}
