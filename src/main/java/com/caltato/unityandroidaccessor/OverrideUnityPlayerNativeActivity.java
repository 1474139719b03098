/*
 * Extends Unity's native activity to do three things: record the internal files path on creation,
 * serve resources from the base context, and relaunch the app after destruction when a wakeup
 * delay was posted. postWakeupTimeMillis stores the delay. onDestroy schedules the launch intent
 * through AlarmManager that many milliseconds later and then resets the delay to zero, so one post
 * yields one relaunch.
 */
package com.caltato.unityandroidaccessor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.unity3d.player.UnityPlayerNativeActivity;

import java.lang.reflect.Method;

public class OverrideUnityPlayerNativeActivity extends UnityPlayerNativeActivity
{
	public static String m_internalUserDataPath;
	/**
	 * Zero or a negative value means onDestroy schedules no relaunch.
	 */
	static long m_wakeupTimeMillis=0;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState){
		Log.d("OverrideActivity","onCreate called!");
	    m_internalUserDataPath = getFilesDir().getPath();
	    Log.d("OverrideActivity","InternalUserDataPath : " + m_internalUserDataPath);

		super.onCreate(savedInstanceState); 
	} 
    
    
    @Override 
    public Resources getResources()
	{      
		Resources  baseResource = null;
		try
		{
			// getBaseContext is looked up by reflection on the runtime class. If the lookup or the
			// call fails, the stack trace is printed and the superclass resources are returned
			// instead.
			Method  getBaseContextOrig = getClass().getMethod("getBaseContext" );
			 
			Context baseContext = (Context)getBaseContextOrig.invoke(this);
			 
			baseResource = baseContext.getResources();
		 
		}
		catch(Exception e)
		{
			e.printStackTrace();
			baseResource = super.getResources();
		}
		 
		return baseResource;
	}
	
	
	@Override
    protected void onDestroy() {
		Log.d("OverrideActivity","onDestroy called!");
		
        if(0<m_wakeupTimeMillis){
        	//Schedule a relaunch of the app
			String packageName = getPackageName();
			PackageManager packageManager = getPackageManager();
			Intent intent = packageManager.getLaunchIntentForPackage(packageName );
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
			AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE );
			// ELAPSED_REALTIME_WAKEUP counts from boot and wakes the device. With the 500 passed
			// by restartActivity, the launch fires half a second after destruction.
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + m_wakeupTimeMillis, pendingIntent);
			m_wakeupTimeMillis=0;
		}
        
        super.onDestroy();
    }
	
	
	public static void postWakeupTimeMillis(long timeMillis){
		m_wakeupTimeMillis=timeMillis;
	}
	
	
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    
    @Override
    protected void onResume() {
        super.onResume();
    }
}
