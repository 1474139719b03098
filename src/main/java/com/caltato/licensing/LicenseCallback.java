/*
 * Passed to the checker in ApplicationChecker.onStart. a() dismisses the spinner and replaces the
 * checker with the Unity player activity. a(int) and b(int) turn reason codes into error dialogs.
 * Codes not listed in a switch do nothing, so the spinner keeps showing.
 */
package com.caltato.licensing;

import android.content.Intent;

import com.caltato.unityandroidaccessor.OverrideUnityPlayerNativeActivity;
import com.google.android.vending.a.m;

final class LicenseCallback implements m {
    final ApplicationChecker activity;

    private LicenseCallback(ApplicationChecker activity) {
        this.activity = activity;
    }

    @Override
    public final void a() {
        activity.progressDialog.dismiss();
        Intent intent = new Intent(activity, OverrideUnityPlayerNativeActivity.class);
        // If the Unity activity is already in the task, the activities above it are cleared rather
        // than a second copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public final void a(int reason) {
        // Only 255 and 1 act here; for example, reason 1 shows the dont_allow message.
        switch (reason) {
        case 255:
            activity.showErrorDialog(activity.getStringId("application_error"));
            break;
        case 1:
            activity.showErrorDialog(activity.getStringId("dont_allow"));
            break;
        }
    }

    @Override
    public final void b(int reason) {
        // Reason 3 shows error_not_market_managed, reasons 1, 2, 4, 5 and 6 show
        // application_error, and any other reason is ignored.
        switch (reason) {
        case 1:
        case 2:
        case 4:
        case 5:
        case 6:
            activity.showErrorDialog(activity.getStringId("application_error"));
            break;
        case 3:
            activity.showErrorDialog(activity.getStringId("error_not_market_managed"));
            break;
        default:
            break;
        }
    }

    /**
     * The byte argument is ignored; this only forwards to the private constructor.
     */
    LicenseCallback(ApplicationChecker activity, byte paramInt)
    {
        this(activity);
    }
}
