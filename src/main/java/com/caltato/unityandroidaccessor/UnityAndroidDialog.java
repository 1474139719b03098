/*
 * Shows a yes/no alert on the UI thread and reports the choice through the static m_result, which
 * callers read afterwards. The value is 0 while unanswered, 1 for the positive button, and 2 for
 * the negative button or a cancel.
 */
package com.caltato.unityandroidaccessor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.unity3d.player.UnityPlayer;

public class UnityAndroidDialog
{
	public static int m_result;
	  
    public static void ShowDialog(final String title, final String message, final String msg_yes, final String msg_no){        
    	final Activity ua = UnityPlayer.currentActivity;
    	// Reset before the dialog is posted, so a read right after ShowDialog returns sees 0 until
    	// the user answers; ShowDialog itself returns without waiting.
    	m_result = 0;
        
        ua.runOnUiThread(new Runnable() {
        	public void run() {
                AlertDialog.Builder dialog = new AlertDialog.Builder(ua);
                 
                dialog.setTitle(title);
                dialog.setMessage(message);
                 
                dialog.setPositiveButton(msg_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInf, int which) {
                        m_result = 1;
                    }
                });
                
                // A null msg_no shows only the positive button, but cancelling still yields 2.
                if (msg_no != null) {
                    dialog.setNegativeButton(msg_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInf, int which) {
                            m_result = 2;
                        }
                    });
                }
                
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                	public void onCancel(DialogInterface dialogInf){
                        m_result = 2;
                    }
                });
                
                dialog.show();
        	}
        });
    }
}
