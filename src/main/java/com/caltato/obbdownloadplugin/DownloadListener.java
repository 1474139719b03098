/*
 * Turns downloader callbacks into the shared result kept in DownloadPlugin. Status flags become a
 * finished or pending result, and progress updates become a percentage. A service messenger is
 * wrapped and handed the client's a() value. A final status quits the current thread's Looper.
 * When the callback runs on the DownloadRunnable thread, that ends its loop so it can release the
 * shared client and listener.
 */
package com.caltato.obbdownloadplugin;

import android.os.Looper;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.i;
import com.google.android.vending.expansion.downloader.l;
import com.google.android.vending.expansion.downloader.m;
import com.google.android.vending.expansion.downloader.n;
import com.google.android.vending.expansion.downloader.o;

import java.io.File;
import java.io.FileNotFoundException;

public final class DownloadListener implements m {
	static o downloaderClient;
	private n serviceStub;
	
	
	/**
	 * Flags 1 to 4 change nothing and keep the loop alive. Every other flag writes a completed
	 * result, and any flag not listed falls to default as code 5 at 100 percent.
	 */
	@Override public final void a(int statusFlags) {
		boolean finish=false;
		switch(statusFlags){
		case 5:
			// Both branches set finish in finally, so a missing file still ends the loop. The
			// empty catch swallows the FileNotFoundException thrown when the file is absent.
			if(l.b()){
				DownloadPlugin.setResult(true, true, 0, 100);
				
				//Save expansion file length just now.
				try{
					File file = new File(l.d());
					if (file.exists()){
						l.b(file.length());
					}
					else{
						throw new FileNotFoundException(file.getAbsolutePath());
					}
				}catch(Exception e){
				}finally{
					finish=true;
				}
			}
			else{
				DownloadPlugin.setResult(false, true, 4, 100);
				
				//Delete the file that failed the check.
				try{
					File file = new File(l.d());
					if (file.exists()){
						file.delete();
					}
					else{
						throw new FileNotFoundException(file.getAbsolutePath());
					}
				}catch(Exception e){
				}finally{
					finish=true;
				}
			}
			break;
		case 12:
		case 14:
			DownloadPlugin.setResult(false, true, 1, 0);
			finish=true;
			break;
		case 1:
		case 2:
		case 3:
		case 4:
			break;
		case 6:
		case 10:
		case 11:
		case 13:
		case 17:
		default:
			DownloadPlugin.setResult(false, true, 5, 100);
			finish=true;
			break;
		case 15:
		case 16:
		case 18:
		case 19:
			DownloadPlugin.setResult(false, true, 3, 0);
			finish=true;
			break;
		case 7:
		case 8:
		case 9:
			DownloadPlugin.setResult(false, true, 5, 0);
			finish=true;
			break;
		}
		if(finish){
			Looper.myLooper().quit();
		}
	}
	
	
	@Override
	public final void a(Messenger serviceMessenger) {
		this.serviceStub=new i(serviceMessenger);
		this.serviceStub.a(downloaderClient.a());
	}
	
	
	@Override
	public final void a(DownloadProgressInfo progress) {
		// Example: b of 250 over a of 1000 gives 25, and Math.min caps any overshoot at 100. If a
		// is zero and b is positive, the float ratio is infinite, casts to Integer.MAX_VALUE and
		// is capped to 100. If both are zero, the ratio is NaN and casts to 0.
		DownloadPlugin.setResult(false, false, 0, Math.min((int)(100F * ((float)progress.b / progress.a)), 100));
	}
}
