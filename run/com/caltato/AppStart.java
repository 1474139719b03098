/*
 * Launches the app from the launch intent the package manager reports and runs it under
 * Robolectric. It prints the spinner's text and the latest alert dialog's message and button, then
 * presses that button. It then prints which activity was started and whether the app closed. The
 * activity class is looked up by name from the launch intent, so it follows whatever the manifest
 * declares.
 */
package com.caltato;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start: launches the app as Android does, through the manifest's launcher
 * activity, under Robolectric, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // Resolves the manifest's MAIN/LAUNCHER activity; if none is declared this is null and the
        // next line fails.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Launching " + launch.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();

        // The first dialog ever shown is read as the spinner and the latest one as the alert, so
        // this relies on the spinner being shown before the alert.
        TextView spinner = ShadowDialog.getShownDialogs().get(0).findViewById(android.R.id.message);
        System.out.println("Screen: spinner \"" + spinner.getText() + "\"");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        System.out.println("Screen: dialog \"" + shadowOf(dialog).getMessage() + "\" [" + button.getText() + "]");

        System.out.println("Pressing " + button.getText());
        button.performClick();
        // Runs the main-looper work queued by the click, so any start or finish it causes has
        // happened before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        if (started != null) {
            System.out.println("Started " + started.getComponent().getClassName());
        }
        // Only a finishing activity is driven through pause, stop and destroy, as the system would
        // do after finish().
        if (controller.get().isFinishing()) {
            controller.pause().stop().destroy();
            System.out.println("The app has closed.");
        }
    }
}
