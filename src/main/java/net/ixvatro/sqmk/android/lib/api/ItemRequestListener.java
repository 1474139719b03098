package net.ixvatro.sqmk.android.lib.api;

/**
 * アイテム受信リスナ
 */
public interface ItemRequestListener {
	/**
	 * 受信コールバック
	 * @param request	受信したリクエスト
	 */
	void onItemsLoaded(ItemRequest request);
}
