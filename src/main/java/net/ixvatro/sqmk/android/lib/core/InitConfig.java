/*
 * Gathers an app's fixed settings at init: the keys passed in, plus its label, version name and
 * API authority. The last three are read from the package manager and resources of the activity's
 * application context.
 */
package net.ixvatro.sqmk.android.lib.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * アプリケーション固定設定
 */
public final class InitConfig {
	public Context context;
	public String appId;
	public String appName;
	public String clientKey;
	public String appKey;
	public String secretKey;
	/**
	 * アプリケーションのラベル
	 */
	public String appLabel;
	/**
	 * アプリケーションのバージョン名
	 */
	public String appVersion;
	/**
	 * API サーバのホストとポート（文字列リソース api_authority）
	 */
	public String authority;
	
	public InitConfig(Activity activity, String appId, String appName, String clientKey,
			String appKey, String secretKey) throws PackageManager.NameNotFoundException {
		// The application context is kept instead of the activity, so the config can outlive the
		// activity without holding on to it.
		this.context = activity.getApplicationContext();
		this.appId = appId;
		this.appName = appName;
		this.clientKey = clientKey;
		this.appKey = appKey;
		this.secretKey = secretKey;
		
		PackageManager pm = this.context.getPackageManager();
		String packageName = this.context.getPackageName();
		this.appLabel = pm.getApplicationLabel(this.context.getApplicationInfo()).toString();
		// Throws NameNotFoundException if the package is not found, and the constructor passes it
		// on to its caller.
		this.appVersion = pm.getPackageInfo(packageName, 0).versionName;
		// The resource is found by name at run time; if the app defines no string named
		// api_authority, getIdentifier returns 0 and getString throws.
		this.authority = this.context.getString(this.context.getResources().getIdentifier("api_authority", "string", packageName));
	}
}
