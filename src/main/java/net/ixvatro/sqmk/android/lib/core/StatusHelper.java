/*
 * Null-safe static readers of a wrapper's request status, inherited by the dispatcher and the
 * temp-file cleaner.
 */
package net.ixvatro.sqmk.android.lib.core;

import net.ixvatro.sqmk.android.lib.web.request.LocalizedStrings;

public class StatusHelper {
	/**
	 * 読み込み状態の取得
	 * @return			true=成功、false=その他
	 */
	public static boolean isAvailable(RequestWrapper wrapper) {
		// A missing wrapper or request counts as not available, result code 9, and the
		// connection-failed message, so callers need no null checks.
		if (wrapper != null && wrapper.request != null) {
			return wrapper.request.isSuccess();
		} else {
			return false;
		}
	}
	
	/**
	 * 結果コードを取得します（リクエストが無い場合は 9）
	 */
	public static int getStatusCode(RequestWrapper wrapper) {
		if (wrapper != null && wrapper.request != null) {
			return wrapper.request.getResultCode();
		} else {
			return 9;
		}
	}
	
	/**
	 * エラーメッセージを取得します
	 * @return			エラーメッセージ
	 */
	public static String getMessage(RequestWrapper wrapper) {
		if (wrapper != null && wrapper.request != null) {
			return wrapper.request.getErrorMessage();
		} else {
			return LocalizedStrings.getConnectionFailed();
		}
	}
}
