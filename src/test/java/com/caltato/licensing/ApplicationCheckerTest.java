/*
 * Checks the license-check activity that the launcher opens. On launch it shows a spinner and then
 * a refusal dialog whose button finishes it. Reason codes passed to LicenseCallback map to
 * messages, and an allowed result starts the game activity and finishes the checker. The helpers
 * build the activity from the real launch intent and capture the message of whichever dialog a
 * call shows.
 */
package com.caltato.licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.caltato.unityandroidaccessor.OverrideUnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ApplicationCheckerTest {
    // The app as its launcher starts it: the manifest's MAIN/LAUNCHER activity.
    private ApplicationChecker launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails early if the manifest's launcher is not ApplicationChecker, because every test
        // here depends on starting from it.
        assertEquals(ApplicationChecker.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ApplicationChecker.class, intent).setup().get();
    }

    private static String string(ApplicationChecker activity, String name) {
        // Expected texts are looked up by resource name through the activity's own getStringId, so
        // they follow the app's resources instead of being copied into the test.
        return activity.getString(activity.getStringId(name));
    }

    // The message of the dialog that the call shows, or null when it shows none.
    private static String shownBy(ApplicationChecker activity, Runnable call) {
        // A fresh ProgressDialog is put in place before each call, and the record of shown dialogs
        // is reset. As a result getLatestDialog sees only what this call shows, and null means it
        // showed none.
        activity.progressDialog = new ProgressDialog(activity);
        ShadowDialog.reset();
        call.run();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void launchShowsSpinnerThenRefusalWhoseButtonCloses() {
        ApplicationChecker activity = launch();

        ProgressDialog spinner = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals(string(activity, "checking_license"),
                ((TextView) spinner.findViewById(android.R.id.message)).getText().toString());
        // By the time setup returns the spinner is no longer showing, and the refusal is the
        // latest dialog. It cannot be cancelled, so its button is the only way out.
        assertFalse(spinner.isShowing());
        AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(string(activity, "dont_allow"), shadowOf(refusal).getMessage().toString());
        assertFalse(shadowOf(refusal).isCancelable());
        assertFalse(activity.isFinishing());

        // The looper is idled after the click so anything the click posts has run; the activity
        // must then be finishing and must have started no other activity.
        refusal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void callbackShowsTheMessageOfEachReasonAndNothingForOthers() {
        final ApplicationChecker activity = launch();
        final LicenseCallback callback = new LicenseCallback(activity, (byte) 0);
        String error = string(activity, "application_error");

        assertEquals(error, shownBy(activity, () -> callback.a(255)));
        assertEquals(string(activity, "dont_allow"), shownBy(activity, () -> callback.a(1)));
        assertNull(shownBy(activity, () -> callback.a(2)));
        // Codes 1, 2, 4, 5 and 6 must all give the same application_error text, code 3 a distinct
        // message, and codes 0 and 7 no dialog at all.
        for (int code : new int[] { 1, 2, 4, 5, 6 }) {
            assertEquals(error, shownBy(activity, () -> callback.b(code)));
        }
        assertEquals(string(activity, "error_not_market_managed"), shownBy(activity, () -> callback.b(3)));
        assertNull(shownBy(activity, () -> callback.b(0)));
        assertNull(shownBy(activity, () -> callback.b(7)));
        // None of these calls may finish the activity, whatever dialog they show.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void allowedStartsTheGameAndFinishesTheChecker() {
        ApplicationChecker activity = launch();
        activity.progressDialog = new ProgressDialog(activity);

        new LicenseCallback(activity, (byte) 0).a();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(OverrideUnityPlayerNativeActivity.class.getName(), started.getComponent().getClassName());
        // The flags must equal CLEAR_TOP exactly, so any extra flag on the started intent fails
        // the test.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags());
        assertTrue(activity.isFinishing());
    }
}
