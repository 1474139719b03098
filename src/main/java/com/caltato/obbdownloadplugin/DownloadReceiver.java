/*
 * Forwards each broadcast's context and intent to p.a together with DownloaderServiceImpl, and
 * swallows any Exception thrown there.
 */
package com.caltato.obbdownloadplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.vending.expansion.downloader.a.p;

public final class DownloadReceiver extends BroadcastReceiver{
	@Override
	public final void onReceive(Context context, Intent intent){
		try {
			p.a(context, intent, DownloaderServiceImpl.class);
		} catch (Exception e) {
		}
	}
}
