package net.ixvatro.sqmk.android.lib.api;

/**
 * データ受信リスナ
 */
public interface ResultListener {
	/**
	 * 受信コールバック
	 * @param request	受信したリクエスト
	 */
	void onItemsLoaded(ListRequest request);
}
