package com.caltato.obbdownloadplugin;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;

import com.caltato.unityandroidaccessor.OverrideUnityPlayerNativeActivity;
import com.google.android.vending.expansion.downloader.a.p;
import com.google.android.vending.expansion.downloader.l;
import com.google.android.vending.expansion.downloader.o;
import com.unity3d.player.UnityPlayer;

import java.io.File;

/**
 * Static state for one download at a time. requestDownload resets it, and setResult overwrites all
 * four fields together, isDone last.
 */
public final class DownloadPlugin {
	/**
	 * 0 : Success
	 * 1 : No_SDCard
	 * 5 : Unknown
	 * The listener also sets codes 3 and 4. Code 4 means the file failed its check and was
	 * deleted.
	 * */
	static volatile int responseCode;
	
	static volatile int progress;
	static volatile boolean success;
	static volatile boolean isDone;
	
	static DownloadListener listener;
	static o downloaderClient;
	
	
	/**
	 * Also drops the saved "FileLength" entry. Exceptions are swallowed, so the result reflects
	 * only the delete call.
	 */
	public static boolean deleteExpansionFile(){
		boolean ret = false;
		try{
			ret = new File(l.d()).delete();
			
			SharedPreferences sharedPreferences = UnityPlayer.currentActivity.getSharedPreferences("ExpansionPreference",Context.MODE_PRIVATE);
			if ( sharedPreferences.contains("FileLength") ){
				sharedPreferences.edit().remove("FileLength").commit();
			}
		}catch(Exception e){}
		
		return ret; 
	}
	
	
	/**
	 * return true iff expansion file is valid.
	 */
	public static boolean expansionFilesDelivered()
	{
		String expPath = l.a(UnityPlayer.currentActivity, l.c());
		return l.a(UnityPlayer.currentActivity, expPath, l.e(),false);
	}
	
	
	public static String getExpansionFilePath(){
		return l.d();
	}
	
	
	public static boolean isServiceRunning(){ 
		return DownloaderServiceImpl.isDownloaderServiceRunning();
	}
	
	
	/**
	 * Check to see if the SD Card has at least requiredSpace bytes
	 * available.
	 * 
	 * @param requiredSpace Unit:B
	 * @return true if the available space > required
	 *         space, otherwise False
	 */
	public static boolean checkSDCardCapacity(int requiredSpace) {
		StatFs sdcard = new StatFs(Environment.getExternalStorageDirectory()
				.getAbsolutePath());
		long availcount = sdcard.getAvailableBlocks();
		int blocksize = sdcard.getBlockSize();
		// The comparison counts whole blocks after integer division. For example, 10000 B needed
		// with 4096 B blocks gives 2, so more than 2 free blocks passes.
		return (availcount > (requiredSpace / blocksize));
	}
	
	
	/**
	 * Check to see if the SD Card is mounted
	 * 
	 * @return true if SD Card is mounted, otherwise False
	 */
	public static boolean checkSDCardMount() {
		String externalStorageState = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(externalStorageState);
	}
	
	
	/**
	 * Returns at once; callers poll isDone, responseCode and progress afterward.
	 */
	public static void requestDownload(){ 
		int checkResult = 5;
		success = false;
		isDone = false;
		responseCode = 5;
		progress = 0;
		
		// When the service already runs, the mount and delivery checks are skipped and the client
		// is started directly.
		if(!isServiceRunning()){
			// A leftover client or listener means an earlier DownloadRunnable has not finished.
			// checkResult then stays 5 and the call ends.
			if(downloaderClient == null && listener == null){
				if( !checkSDCardMount() ){
					//No SD card
					checkResult = 1;
				}else{
					checkResult = 0;
				}
			}
			
			//No SD card, or a download client is still alive
			if(checkResult != 0){
				isDone = true;
				responseCode = checkResult;
				return;
			}
			
			//already exists
			if(expansionFilesDelivered()){
				isDone = true;
				responseCode = 0;
				return;
			}
			
			l.f();
		}
		Intent launchIntent= UnityPlayer.currentActivity.getIntent();
		PendingIntent pendingIntent = PendingIntent.getActivity(UnityPlayer.currentActivity, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		int startResult = 0;
        try {
            startResult = p.a(UnityPlayer.currentActivity, pendingIntent, DownloaderServiceImpl.class);
        } catch (Exception e) {
        }

		// A nonzero start result moves the work to a thread with its own looper. A zero result or
		// a thrown start ends with isDone true and responseCode still 5.
		if (0 != startResult) {
			Thread thread=new Thread(new DownloadRunnable());
			thread.start();
		}
		else{
			isDone=true;
		}
	}
	
	
	/**
	 * Returns false iff there is no current activity.
	 */
	public static boolean restartActivity(){
		Activity activity = UnityPlayer.currentActivity;
		if(activity == null){
			return false;
		}
		// The relaunch alarm fires about 500 ms after onDestroy runs.
		OverrideUnityPlayerNativeActivity.postWakeupTimeMillis(500);
		activity.finish();
		return true;
	}
	
	
	public static void setResult(boolean isSuccess, boolean isComplete, int response, int percentage){
		success = isSuccess;
		responseCode = response;
		progress = percentage;
		isDone = isComplete;
	}
}
