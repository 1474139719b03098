/*
 * Holds the app state the library needs for requests: init config, context, device and install
 * identifiers, and the client key. The constructor does all setup in one pass. It sets the log tag
 * and User-Agent and points URL building at the configured authority. It clears cookies when the
 * stored library version differs, then derives a hashed Android ID and a UUID persisted in default
 * preferences. getInstance returns the static instance field, which the constructor never assigns.
 */
package net.ixvatro.sqmk.android.lib.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.util.Locale;
import java.util.UUID;

import net.ixvatro.sqmk.android.lib.LibApplication;
import net.ixvatro.sqmk.android.lib.utils.HashUtils;
import net.ixvatro.sqmk.android.lib.utils.LibLogger;
import net.ixvatro.sqmk.android.lib.utils.http.HttpRequester;
import net.ixvatro.sqmk.android.lib.web.request.UrlBuilder;

/**
 * アプリケーションの可変状態
 */
public final class AppSession {
	/**
	 * コンテキスト
	 */
	public Context context;
	/**
	 * アプリケーション固定設定
	 */
	public InitConfig config;
	/**
	 * Android ID
	 */
	public String androidId;
	/**
	 * クライアント識別アクセスキー
	 */
	public String clientKey;
	/**
	 * パッケージ名
	 */
	private String packageName;
	/**
	 * ハッシュ化した Android ID
	 */
	private String hashedId;
	/**
	 * 端末識別子（"xa" 付き）
	 */
	private String deviceId;
	/**
	 * UUID（"xu" 付き）
	 */
	private String uuid;
	/**
	 * 接頭辞なしの UUID
	 */
	private String installId;
	/**
	 * 一時処理停止中か否か
	 */
	private boolean paused;
	private boolean locked;
	/**
	 * 初期化済みか否か
	 */
	private boolean initialized = false;
	/**
	 * 共有インスタンス
	 */
	public static AppSession instance;
	
	public AppSession(InitConfig initConfig) {
		LibLogger.setTag("net.ixvatro.lib");
		this.initialized = false;
		this.config = initConfig;
		
		// User-Agent の設定
		HttpRequester.setUserAgent(String.format("SQSM-APP fv01 (%s/%s/%s; %s; %s; %s; %s)", 
				"sqmk", this.config.appLabel, this.config.appKey, 
				Build.MODEL, Build.VERSION.RELEASE, "EX.1.0.4", Locale.getDefault().toString()));
		
		// コンテキスト設定
		this.context = initConfig.context;
		
		// ドメイン・ポート設定
		UrlBuilder.setAuthority(initConfig.authority);
		
		// データの互換性を確認
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		// Defaults to upgrading, so a first run with no stored version also clears cookies before
		// the current version is written.
		boolean shouldUpgrade = true;
		if (prefs != null) {
			String version = prefs.getString("__ixvatro_lib_version", null);
			shouldUpgrade = !"EX.1.0.4".equals(version);
		}
		if (shouldUpgrade) {
			HttpRequester.clearCookies(this.context);
		}
		prefs.edit().putString("__ixvatro_lib_version", "EX.1.0.4").commit();
				
		this.packageName = this.context.getApplicationInfo().packageName;
		
		/**
		 * Android ID を取得
		 */
		try {
			// Any failure reading the ID leaves it null rather than aborting setup.
			this.androidId = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception ignore) {
			this.androidId = null;
		}
		this.hashedId = encodeId(this.androidId);
		this.deviceId = this.hashedId;
		this.deviceId = (this.deviceId != null) ? this.deviceId : "";
		
		// UUID を取得
		this.uuid = prefs.getString("__ixvatro_lib_uuid", null);
		if (this.uuid == null) {
			this.uuid = UUID.randomUUID().toString();
			if (prefs != null) {
				prefs.edit().putString("__ixvatro_lib_uuid", this.uuid).commit();
			}
		}
		// installId keeps the bare UUID before the prefixes below are added; clientKey is built
		// from it, so the key is also stable across launches.
		this.installId = this.uuid;
		
		this.deviceId = "xa" + this.deviceId;
		this.uuid = "xu" + this.uuid;

		this.clientKey = "xc" + this.installId;
		this.locked = false;
		this.paused = false;
		
		this.initialized = true;
	}
	
	/**
	 * Joins the ID with a path suffix and hashes it with MD5; any exception is reported and yields
	 * an empty string instead of propagating.
	 */
	private static String encodeId(String deviceId) {
		String ret = "";
		try {
			ret = HashUtils.md5(UrlBuilder.join(deviceId, UrlBuilder.PATH_SUFFIX));
		} catch (Exception e) {
			LibApplication.reportError();
		}
		return ret;
	}
	
	public final String getAppName() {
		// String.valueOf turns a null app name into the text "null" rather than returning null.
		return String.valueOf(this.config.appName);
	}
	
	public static AppSession getInstance() {
		return instance;
	}
}
