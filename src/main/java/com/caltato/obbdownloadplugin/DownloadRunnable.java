/*
 * Runs one download session on its own thread. It prepares a Looper, creates the shared listener
 * and client only when they are absent, passes the current activity to the client's a, then blocks
 * in Looper.loop. After the loop is quit, it passes the activity to b and nulls both shared
 * fields, so requestDownload's null check can pass again.
 */
package com.caltato.obbdownloadplugin;

import android.os.Looper;

import com.google.android.vending.expansion.downloader.e;
import com.unity3d.player.UnityPlayer;

final class DownloadRunnable implements Runnable {
	@Override
	public final void run(){
		Looper.prepare();
		
		if(DownloadPlugin.listener == null){
			DownloadPlugin.listener = new DownloadListener();
		}
		if(DownloadPlugin.downloaderClient == null){
			DownloadPlugin.downloaderClient=new e(DownloadPlugin.listener, DownloaderServiceImpl.class);
			DownloadListener.downloaderClient=DownloadPlugin.downloaderClient;
		}
		
		if(DownloadPlugin.downloaderClient != null){
			DownloadPlugin.downloaderClient.a(UnityPlayer.currentActivity);
		}
		
		Looper.loop();
		if(DownloadPlugin.downloaderClient != null){
			DownloadPlugin.downloaderClient.b(UnityPlayer.currentActivity);
		}
		DownloadPlugin.downloaderClient=null;
		DownloadPlugin.listener=null;
	}
}
