/*
 * Starts the game activity, initialises the library's API client with sample keys, then sends an
 * item, a device and a list request through one RequestDispatcher. The dispatcher's listener
 * prints each result. Results arrive through the main looper, so the test keeps idling it until
 * three callbacks have come in or thirty seconds pass. It asserts nothing and only prints.
 */
package net.ixvatro.sqmk.android.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.caltato.unityandroidaccessor.OverrideUnityPlayerNativeActivity;

import net.ixvatro.sqmk.android.lib.api.ApiRequest;
import net.ixvatro.sqmk.android.lib.api.DeviceInfo;
import net.ixvatro.sqmk.android.lib.api.DeviceRequest;
import net.ixvatro.sqmk.android.lib.api.Item;
import net.ixvatro.sqmk.android.lib.api.ItemRequest;
import net.ixvatro.sqmk.android.lib.api.ListItem;
import net.ixvatro.sqmk.android.lib.api.ListRequest;
import net.ixvatro.sqmk.android.lib.core.RequestDispatcher;
import net.ixvatro.sqmk.android.lib.core.RequestWrapper;
import net.ixvatro.sqmk.android.lib.core.StatusHelper;
import net.ixvatro.sqmk.android.lib.core.WrapperListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's library example, run while the API server stand-in runs as the README starts it:
 * what a game's script does, init and then the three requests through one RequestDispatcher,
 * printing each one's status and items.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {
    /**
     * Number of results printed so far; the wait loop stops once it reaches 3, one for each
     * request sent.
     */
    private int loaded;

    @Test
    public void run() throws Exception {
        Activity game = Robolectric.buildActivity(OverrideUnityPlayerNativeActivity.class).setup().get();
        ApiRequest.init(game, "sample", "Sample Game", "client", "appkey", "example-secret-key");

        RequestDispatcher dispatcher = new RequestDispatcher();
        dispatcher.listener = new WrapperListener() {
            public void onWrapped(RequestWrapper wrapper) {
                print(wrapper);
                loaded++;
            }
        };
        // All three requests are sent before any waiting, so their answers may come back in any
        // order; print tells them apart by the type the wrapper holds rather than by order.
        new ItemRequest("Sword", dispatcher).execute();
        new DeviceRequest(1, dispatcher).execute();
        new ListRequest("player1", "client-1", dispatcher).execute();

        // The 30000 ms deadline keeps the run from hanging if a request never answers; reaching it
        // ends the test quietly with fewer than three results printed.
        long end = System.currentTimeMillis() + 30000;
        while (loaded < 3 && System.currentTimeMillis() < end) {
            // Idling the main looper delivers callbacks posted from the request threads, and the
            // 10 ms sleep gives those threads time to post.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Names the request by trying ItemRequest, then DeviceRequest, and otherwise taking it as a
     * ListRequest, then prints the status from StatusHelper and one line per item.
     */
    private static void print(RequestWrapper wrapper) {
        ItemRequest items = (ItemRequest) wrapper.getRequestOfType(ItemRequest.class);
        DeviceRequest devices = (DeviceRequest) wrapper.getRequestOfType(DeviceRequest.class);
        ListRequest list = (ListRequest) wrapper.getRequestOfType(ListRequest.class);
        System.out.println((items != null ? "ItemRequest" : devices != null ? "DeviceRequest" : "ListRequest")
                + ": available " + StatusHelper.isAvailable(wrapper) + ", code " + StatusHelper.getStatusCode(wrapper)
                + ", message \"" + StatusHelper.getMessage(wrapper) + "\"");
        if (items != null) {
            for (Object o : items.getItems()) {
                Item item = (Item) o;
                System.out.println("  " + item.sortOrder + ". " + item.title + " - " + item.subtitle + " (" + item.imageUrl + ")");
            }
        } else if (devices != null) {
            for (Object o : devices.getItems()) {
                DeviceInfo device = (DeviceInfo) o;
                System.out.println("  " + device.name + ": " + device.summary + ", from " + device.startDate + " to " + device.endDate);
            }
        } else {
            // List entries print rank as text and level as a number, matching ListItem's field
            // types.
            for (Object o : list.getItems()) {
                ListItem entry = (ListItem) o;
                System.out.println("  " + entry.name + ": level " + entry.level + ", rank " + entry.rank + ", " + entry.startDate + " to " + entry.endDate);
            }
        }
    }
}
