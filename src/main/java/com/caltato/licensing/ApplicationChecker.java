/*
 * Runs a license check before the game starts. onStart shows a spinner that cannot be cancelled.
 * It then builds a checker from a fixed salt, the package name, the device's android_id and the
 * key in Publickey, and hands it a LicenseCallback. That callback either opens the Unity player
 * activity or calls showErrorDialog. Each error dialog uses its message's string resource id as
 * its dialog id, and its OK button finishes this activity.
 */
package com.caltato.licensing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;

import com.google.android.vending.a.a_2;
import com.google.android.vending.a.i;
import com.google.android.vending.a.t;

import java.lang.reflect.Method;

public class ApplicationChecker extends Activity {
    /**
     * Fixed 20-byte array given to a_2 together with the package name and device id.
     */
    static private final byte[] salt = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    private i licenseChecker;
    /**
     * Package-private so that LicenseCallback can dismiss it; onStart sets it and showErrorDialog
     * clears it to null.
     */
    ProgressDialog progressDialog;

    // Looks up resources through the base context, obtained reflectively; falls back to the activity's own.
    @Override
    public Resources getResources() {
        Resources resources = null;
        try {
            final Method getBaseContext = this.getClass().getMethod("getBaseContext");
            final Context baseContext = (Context)getBaseContext.invoke(this);
            resources = baseContext.getResources();
        } catch (Exception e) {
           e.printStackTrace();
           // Any failure lands here, whether the method lookup fails or the base context is null.
           resources = super.getResources();
        }
        
        return resources;
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Resolves by name in this app's package; getIdentifier returns 0 when no string with that
     * name exists.
     */
    int getStringId(String name) {
        return getResources().getIdentifier(name, "string", getPackageName());
    }

    /**
     * Needs progressDialog to be non-null, so it can run at most once after each onStart. The
     * spinner is dismissed first so it does not stay over the alert.
     */
    void showErrorDialog(int id) {
        progressDialog.dismiss();
        progressDialog = null;
        showDialog(id);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The dialog id is a string resource id, so setMessage(id) shows that text. The dialog
        // cannot be cancelled, so OK, which finishes the activity, is the only way out.
        return new AlertDialog.Builder(this).setCancelable(false).setMessage(id).setPositiveButton(getStringId("ok_button"), new DismissAndFinishListener(this)).create();
    }

    @Override
    protected void onStart() {
        super.onStart();
        
        // A new spinner is built on every start; because it is not cancellable, it stays until a
        // callback or an error dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(getStringId("checking_license")));
        progressDialog.setCancelable(false);
        progressDialog.show();

        String deviceId = Settings.Secure.getString(getContentResolver(), "android_id");
        try {
            licenseChecker = new i(this, new t(this, new a_2(salt, getPackageName(), deviceId)), Publickey.BASE64_PUBLIC_KEY);
            licenseChecker.a(new LicenseCallback(this, (byte) 0));
        } catch (Exception _ex) {
            showErrorDialog(getStringId("application_error"));
        }
    }
}
