/*
 * Exercises DownloadPlugin's expansion-file download against a Robolectric service. Before each
 * test the game activity starts, external storage is mounted, and binding to DownloaderServiceImpl
 * reaches a created instance. Tests call requestDownload and read the result from the static
 * fields success, isDone, responseCode and progress, waiting on the main looper when the work runs
 * in the background. They also check which service, if any, was started. Other tests cover the SD
 * card checks, the receiver, the running-service probe and the result each download status maps
 * to.
 */
package com.caltato.obbdownloadplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.caltato.unityandroidaccessor.OverrideUnityPlayerNativeActivity;
import com.google.android.vending.expansion.downloader.a.p;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DownloadPluginTest {
    private Application app;
    private OverrideUnityPlayerNativeActivity activity;
    private ServiceController<DownloaderServiceImpl> service;

    @Before
    public void startGameAndService() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(OverrideUnityPlayerNativeActivity.class).setup().get();
        // Storage starts mounted, so only the tests that unmount it take the no-card path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Android's part: the service instance that binding reaches.
        service = Robolectric.buildService(DownloaderServiceImpl.class).create();
        // Robolectric does not run a real service on bind; registering the created instance's
        // binder makes bindService connect to that instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloaderServiceImpl.class), service.get().onBind(null));
    }

    @After
    public void deliverNothing() {
        p.deliver(null);
    }

    private SharedPreferences expansionPreferences() {
        return activity.getSharedPreferences("ExpansionPreference", Context.MODE_PRIVATE);
    }

    /**
     * Writes length bytes where byte i is i*31 cut to 8 bits (i=3 gives 93), so a copy can be
     * compared byte by byte; parent folders are created first.
     */
    private static File write(File file, int length) throws IOException {
        file.getParentFile().mkdirs();
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) (i * 31);
        }
        return Files.write(file.toPath(), bytes).toFile();
    }

    // Runs the main looper until DownloadRunnable has ended and cleared its statics.
    private static void awaitEnd() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Waits until isDone is set and listener is cleared, bounded by a 10 s deadline; if the
        // deadline is hit, the asserts below fail.
        while ((!DownloadPlugin.isDone || DownloadPlugin.listener != null) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(DownloadPlugin.isDone);
        assertNull(DownloadPlugin.listener);
        assertNull(DownloadPlugin.downloaderClient);
    }

    private void assertStarted(boolean started) {
        // Takes the next started service from the shadow's queue, so each check uses up one start;
        // with none queued the intent is null and null is compared as the class name.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(started ? DownloaderServiceImpl.class.getName() : null,
                intent == null ? null : intent.getComponent().getClassName());
    }

    @Test
    public void noSdCardEndsWithCode1() {
        // With the card unmounted, the request must end at once with code 1 and progress 0 and
        // start no service.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        DownloadPlugin.requestDownload();
        assertResult(false, true, 1, 0);
        assertStarted(false);
    }

    @Test
    public void deliveredFileEndsWithCode0AndNoService() throws IOException {
        // The file at the expansion path and the stored FileLength agree, and the request is
        // expected to end with code 0 without starting the service.
        File file = write(new File(DownloadPlugin.getExpansionFilePath()), 100);
        expansionPreferences().edit().putLong("FileLength", file.length()).commit();

        DownloadPlugin.requestDownload();
        assertResult(false, true, 0, 0);
        assertStarted(false);
    }

    @Test
    public void unpaidStoreEndsWithCode3AndClearsTheClient() throws InterruptedException {
        // With no source file handed over, the background run must end unsuccessfully with code 3.
        // The single unbound connection shows the client's binding was released.
        DownloadPlugin.requestDownload();
        assertStarted(true);
        assertFalse(DownloadPlugin.isDone);

        awaitEnd();
        assertFalse(DownloadPlugin.success);
        assertEquals(3, DownloadPlugin.responseCode);
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void deliveredDownloadRisesInStepsThenSavesChecksAndDeletes() throws Exception {
        // 3*4096+100 gives 12388 bytes, three full 4096-byte blocks plus 100, enough for the copy
        // to report progress more than once.
        File source = write(new File(app.getCacheDir(), "source.obb"), 3 * 4096 + 100);
        p.deliver(source);

        DownloadPlugin.requestDownload();
        List<Integer> steps = new ArrayList<Integer>();
        long end = System.currentTimeMillis() + 10000;
        // Runs one main-looper task at a time and waits up to 100 rounds of 2 ms for progress to
        // move. It records each new value so the steps can be checked as strictly rising rather
        // than jumping straight to the end.
        while ((!DownloadPlugin.isDone || DownloadPlugin.listener != null) && System.currentTimeMillis() < end) {
            int before = DownloadPlugin.progress;
            shadowOf(Looper.getMainLooper()).runOneTask();
            for (int i = 0; i < 100 && DownloadPlugin.progress == before && !DownloadPlugin.isDone; i++) {
                Thread.sleep(2);
            }
            if (!DownloadPlugin.isDone && DownloadPlugin.progress != before) {
                steps.add(DownloadPlugin.progress);
            }
        }
        awaitEnd();
        // Needs at least two steps, the first above 0 and each larger than the last; values seen
        // after isDone is set are not recorded.
        assertTrue(steps.toString(), steps.size() >= 2 && steps.get(0) > 0);
        for (int i = 1; i < steps.size(); i++) {
            assertTrue(steps.toString(), steps.get(i - 1) < steps.get(i));
        }
        assertTrue(DownloadPlugin.success);
        assertEquals(0, DownloadPlugin.responseCode);
        assertEquals(100, DownloadPlugin.progress);

        // The saved copy must be at this fixed path under external storage, equal the source byte
        // for byte, and have its length stored as FileLength.
        File file = new File(Environment.getExternalStorageDirectory(),
                "Android/obb/com.caltato.game/main.1.com.caltato.game.obb");
        assertEquals(file.getPath(), DownloadPlugin.getExpansionFilePath());
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(file.toPath()));
        assertEquals(source.length(), expansionPreferences().getLong("FileLength", -1));
        assertTrue(DownloadPlugin.expansionFilesDelivered());

        // Deleting removes both the file and FileLength, after which the file no longer counts as
        // delivered.
        assertTrue(DownloadPlugin.deleteExpansionFile());
        assertFalse(file.exists());
        assertFalse(expansionPreferences().contains("FileLength"));
        assertFalse(DownloadPlugin.expansionFilesDelivered());
    }

    @Test
    public void runningServiceSkipsTheChecks() throws InterruptedException {
        // The running-service probe follows the service's lifecycle: false before startCommand,
        // true after it, and false again after destroy.
        assertFalse(DownloadPlugin.isServiceRunning());
        service.startCommand(0, 1);
        assertTrue(DownloadPlugin.isServiceRunning());

        // Once the service runs, an unmounted card no longer stops the request: it still starts
        // the service and ends with code 3, so the checks are skipped.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        DownloadPlugin.requestDownload();
        assertStarted(true);
        awaitEnd();
        assertEquals(3, DownloadPlugin.responseCode);

        service.destroy();
        assertFalse(DownloadPlugin.isServiceRunning());
    }

    @Test
    public void receiverStartsTheServiceWhenNotDelivered() {
        // With nothing delivered, a broadcast to the receiver must start the download service.
        new DownloadReceiver().onReceive(app, new Intent());
        assertStarted(true);
    }

    @Test
    public void sdCardMountAndWholeBlockCapacity() {
        assertTrue(DownloadPlugin.checkSDCardMount());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertFalse(DownloadPlugin.checkSDCardMount());

        File sdcard = Environment.getExternalStorageDirectory();
        assertEquals(4096, ShadowStatFs.BLOCK_SIZE);
        // registerStats takes total, free and available block counts at 4096 bytes each. Three
        // blocks give 12288 bytes, enough for 10000, while two give 8192, too few.
        ShadowStatFs.registerStats(sdcard, 100, 3, 3);
        assertTrue(DownloadPlugin.checkSDCardCapacity(10000));
        ShadowStatFs.registerStats(sdcard, 100, 2, 2);
        assertFalse(DownloadPlugin.checkSDCardCapacity(10000));
    }

    private static void assertResult(boolean success, boolean done, int code, int progress) {
        assertEquals(success, DownloadPlugin.success);
        assertEquals(done, DownloadPlugin.isDone);
        assertEquals(code, DownloadPlugin.responseCode);
        assertEquals(progress, DownloadPlugin.progress);
    }

    /**
     * Before each status the result is set to values no mapping gives (true, false, -1, -1), so
     * the asserts prove the call wrote all four fields.
     */
    private static void assertMapped(DownloadListener listener, int[] statuses, int code, int progress) {
        for (int status : statuses) {
            DownloadPlugin.setResult(true, false, -1, -1);
            listener.a(status);
            assertResult(false, true, code, progress);
        }
    }

    @Test
    public void listenerMapsEachStatus() throws Throwable {
        final File rejected = write(new File(DownloadPlugin.getExpansionFilePath()), 100);
        final Throwable[] failure = new Throwable[1];
        // The listener runs on a thread with a looper, which a finishing status quits.
        Thread thread = new Thread(() -> {
            Looper.prepare();
            try {
                DownloadListener listener = new DownloadListener();
                DownloadPlugin.setResult(false, false, 7, 42);
                // Statuses 1 to 4 must leave the result as set and keep the looper alive, shown by
                // post still being accepted.
                for (int status = 1; status <= 4; status++) {
                    listener.a(status);
                }
                assertResult(false, false, 7, 42);
                assertTrue(new Handler(Looper.myLooper()).post(() -> { }));

                // Status 5 must end with code 4 and progress 100, delete the file at the expansion
                // path and quit the looper, after which post returns false.
                listener.a(5);
                assertResult(false, true, 4, 100);
                assertFalse(rejected.exists());
                assertFalse(new Handler(Looper.myLooper()).post(() -> { }));

                // The remaining statuses fall into groups: 12 and 14 give code 1, and 15, 16, 18
                // and 19 give 3. Statuses 7 to 9 give 5 at progress 0, and the others listed give
                // 5 at progress 100.
                assertMapped(listener, new int[] { 12, 14 }, 1, 0);
                assertMapped(listener, new int[] { 15, 16, 18, 19 }, 3, 0);
                assertMapped(listener, new int[] { 7, 8, 9 }, 5, 0);
                assertMapped(listener, new int[] { 0, 6, 10, 11, 13, 17, 20 }, 5, 100);
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        thread.start();
        thread.join();
        if (failure[0] != null) {
            throw failure[0];
        }
    }
}
