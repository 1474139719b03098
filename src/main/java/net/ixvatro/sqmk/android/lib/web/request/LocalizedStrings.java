/*
 * Provides UI and error strings in Japanese or English, chosen once when the class loads; the
 * fields are public and non-final, so callers may overwrite them later.
 */
package net.ixvatro.sqmk.android.lib.web.request;

import java.util.Locale;

/**
 * ローカライズ文字列一式
 */
public final class LocalizedStrings {
	/**
	 * 通信に失敗しましたメッセージ
	 */
	public static String connectionFailed;
	/**
	 * 不正な戻り値ですメッセージ
	 */
	public static String invalidResponse;
	/**
	 * APIエラーですメッセージ
	 */
	public static String apiError;
	/**
	 * メンテナンスメッセージ
	 */
	public static String maintenanceMessage;
	/**
	 * マーケット名前
	 */
	public static String marketName;
	/**
	 * インフォメーションタイトル
	 */
	public static String infoTitle;
	/**
	 * エラータイトル
	 */
	public static String errorTitle;
	/**
	 * 閉じるボタンの文字列
	 */
	public static String closeButton;
	/**
	 * Yesボタンの文字列
	 */
	public static String yesButton;
	/**
	 * Noボタンの文字列
	 */
	public static String noButton;
	
	static {
		// Japanese is chosen only on an exact match with Locale.JAPAN, language ja and country JP;
		// plain ja or ja with another country gets English. Changing the locale after class load
		// does not switch the text.
		if (Locale.JAPAN.equals(Locale.getDefault())) {
			connectionFailed = "通信に失敗しました";
			invalidResponse = "不正な戻り値です";
			apiError = "API エラーです";
			maintenanceMessage = "メンテナンス中です\nしばらくしてからもう一度お試しください";
			marketName = "EXAMPLE SHOP";
			infoTitle = "インフォメーション";
			errorTitle = "エラー";
			closeButton = "閉じる";
			yesButton = "はい";
			noButton = "いいえ";
		} else {
			connectionFailed = "Connection failed";
			invalidResponse = "Invalid return value";
			apiError = "API error";
			maintenanceMessage = "Under a maintenance.\nAfter a while, please try again.";
			marketName = "EXAMPLE SHOP";
			infoTitle = "Information";
			errorTitle = "Error";
			closeButton = "Close";
			yesButton = "Yes";
			noButton = "No";
		}
	}
	
	/**
	 * 通信に失敗しましたメッセージを取得します
	 */
	public final static String getConnectionFailed() {
		// Returns the field's current value, so any overwrite by callers is reflected here.
		return connectionFailed;
	}
}
