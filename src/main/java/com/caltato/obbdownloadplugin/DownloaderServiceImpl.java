/*
 * Subclass of p that supplies the public key, the salt array and the receiver class name through
 * a, b and c. It records whether it is running as a ".service" boolean in the preferences returned
 * by l.b. onStartCommand writes true before delegating, and onDestroy writes false before the
 * superclass teardown. isDownloaderServiceRunning reads that flag and defaults to false when it
 * was never written.
 */
package com.caltato.obbdownloadplugin;

import android.app.Service;
import android.content.Intent;

import com.caltato.licensing.Publickey;
import com.google.android.vending.expansion.downloader.a.p;
import com.google.android.vending.expansion.downloader.l;
import com.unity3d.player.UnityPlayer;

public final class DownloaderServiceImpl extends p {
    // Salt bytes for the downloader's obfuscation
    private static final byte[] salt = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    public static Service INJECT_SERVICE = null;
    
	
    @Override
    public void onCreate() {
    	super.onCreate();
    	
    	INJECT_SERVICE = this;
    }
    
    public static boolean isDownloaderServiceRunning(){ 
    	return l.b(UnityPlayer.currentActivity).getBoolean(".service", false);
    }
    
    @Override
    public final String a() {
        return Publickey.BASE64_PUBLIC_KEY;
    }

    @Override
    public final byte[] b() {
        return salt;
    }

    @Override
    public final String c() {
        return DownloadReceiver.class.getName();
    }
    
    @Override
    public final void onDestroy() {
    	// commit writes synchronously, so the flag already reads false by the time super.onDestroy
    	// runs.
    	l.b(this).edit().putBoolean(".service", false).commit();
    	
    	super.onDestroy();
	}

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
    	l.b(this).edit().putBoolean(".service", true).commit();
    	
        return super.onStartCommand(intent, flags, startId);
    }
}
