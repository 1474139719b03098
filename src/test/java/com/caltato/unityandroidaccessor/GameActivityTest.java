/*
 * Checks the Unity game activity. Starting it records its files path and makes it
 * UnityPlayer.currentActivity. The dialog helper, called from another thread, shows a dialog and
 * reports the answer in m_result. restartActivity finishes the game and, once the game is
 * destroyed, schedules a single alarm that relaunches the license checker.
 */
package com.caltato.unityandroidaccessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.caltato.licensing.ApplicationChecker;
import com.caltato.obbdownloadplugin.DownloadPlugin;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    private static ActivityController<OverrideUnityPlayerNativeActivity> start() {
        return Robolectric.buildActivity(OverrideUnityPlayerNativeActivity.class).setup();
    }

    @Test
    public void startSetsDataPathCurrentActivityAndResources() {
        OverrideUnityPlayerNativeActivity activity = start().get();

        // m_internalUserDataPath is static, so it holds the files path of the most recently
        // started activity.
        assertEquals(activity.getFilesDir().getPath(), OverrideUnityPlayerNativeActivity.m_internalUserDataPath);
        assertSame(activity, UnityPlayer.currentActivity);
        int id = activity.getResources().getIdentifier("ok_button", "string", activity.getPackageName());
        assertEquals("OK", activity.getResources().getString(id));
    }

    // As Unity calls it, from its own thread; the dialog shows once the UI thread runs.
    private static AlertDialog show(String no) throws InterruptedException {
        // ShowDialog is called on a separate thread and joined, and m_result must be 0 right
        // after, before any answer.
        Thread unity = new Thread(() -> UnityAndroidDialog.ShowDialog("Title", "Message", "Yes", no));
        unity.start();
        unity.join();
        assertEquals(0, UnityAndroidDialog.m_result);
        // Resetting before idling makes getLatestDialog return the dialog this call posts to the
        // UI thread, not an earlier one.
        ShadowDialog.reset();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static int answer(Runnable action) {
        action.run();
        shadowOf(Looper.getMainLooper()).idle();
        // The answer is read only after idling, because the click or cancel is handled on the main
        // looper.
        return UnityAndroidDialog.m_result;
    }

    @Test
    public void dialogReportsYesNoAndCancel() throws InterruptedException {
        OverrideUnityPlayerNativeActivity activity = start().get();

        AlertDialog dialog = show("No");
        assertTrue(dialog.isShowing());
        assertEquals("Title", shadowOf(dialog).getTitle().toString());
        assertEquals("Message", shadowOf(dialog).getMessage().toString());
        assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // Yes gives 1, No gives 2, and cancelling also gives 2, so a dismissed dialog counts as
        // No.
        assertEquals(1, answer(dialog.getButton(AlertDialog.BUTTON_POSITIVE)::performClick));
        AlertDialog second = show("No");
        assertEquals(2, answer(second.getButton(AlertDialog.BUTTON_NEGATIVE)::performClick));
        assertEquals(2, answer(show("No")::cancel));

        // With null as the No text the negative button is hidden, and cancelling still reports 2.
        AlertDialog yesOnly = show(null);
        assertEquals(View.GONE, yesOnly.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertEquals(2, answer(yesOnly::cancel));
    }

    @Test
    public void restartFinishesThenRelaunchesTheAppOnceByAlarm() {
        ActivityController<OverrideUnityPlayerNativeActivity> controller = start();
        OverrideUnityPlayerNativeActivity activity = controller.get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));

        // restartActivity acts on UnityPlayer.currentActivity: it finishes that activity but
        // schedules nothing until the activity is destroyed.
        assertTrue(DownloadPlugin.restartActivity());
        assertTrue(activity.isFinishing());
        assertNull(alarms.peekNextScheduledAlarm());
        controller.pause().stop().destroy();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // The alarm fires 500 ms after destroy on the elapsed-realtime clock, waking the device,
        // and opens ApplicationChecker rather than the game.
        assertEquals(SystemClock.elapsedRealtime() + 500, alarm.getTriggerAtMs());
        assertEquals(ApplicationChecker.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Later starts and destroys, including one after postWakeupTimeMillis(0), add no alarm, so
        // the count stays at 1.
        start().pause().stop().destroy();
        OverrideUnityPlayerNativeActivity.postWakeupTimeMillis(0);
        start().pause().stop().destroy();
        assertEquals(1, alarms.getScheduledAlarms().size());

        // With no current activity, restartActivity returns false.
        UnityPlayer.currentActivity = null;
        assertFalse(DownloadPlugin.restartActivity());
    }
}
