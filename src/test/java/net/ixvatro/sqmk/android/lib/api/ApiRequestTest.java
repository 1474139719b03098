/*
 * Tests the library's API requests end to end against ApiServer, loaded from
 * stubs/server/data.json, plus small HttpServers for headers and empty answers. Each test resets
 * AppSession, runs init with the game activity and points UrlBuilder at the chosen port. The
 * dispatcher's listener collects each RequestWrapper, and awaitLoaded idles the main looper until
 * one arrives. Results are read through StatusHelper and getRequestOfType, covering session setup,
 * the broker-app session header, the three request types and each error path with its code and
 * message.
 */
package net.ixvatro.sqmk.android.lib.api;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.caltato.unityandroidaccessor.OverrideUnityPlayerNativeActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import apiserver.ApiServer;
import net.ixvatro.sqmk.android.lib.core.AppSession;
import net.ixvatro.sqmk.android.lib.core.RequestDispatcher;
import net.ixvatro.sqmk.android.lib.core.RequestWrapper;
import net.ixvatro.sqmk.android.lib.core.StatusHelper;
import net.ixvatro.sqmk.android.lib.web.request.UrlBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {
    private static final String SECRET = "0123456789abcdef";
    private ApiServer server;
    private Activity activity;
    /**
     * Wrappers delivered by the dispatcher in arrival order; awaitLoaded removes them one at a
     * time.
     */
    private final List<RequestWrapper> loaded = new ArrayList<RequestWrapper>();
    private final RequestDispatcher dispatcher = new RequestDispatcher();

    @Before
    public void startServerAndGame() throws Exception {
        // The server's port is read back through server.port() instead of being fixed in the test.
        server = new ApiServer(0, SECRET, new File("stubs/server/data.json"));
        activity = Robolectric.buildActivity(OverrideUnityPlayerNativeActivity.class).setup().get();
        dispatcher.listener = loaded::add;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // A game's init; the requests then go to the server stand-in's port.
    private void init(String secretKey, int port) throws Exception {
        // The static AppSession.instance is cleared before each init, so no session from an
        // earlier init carries over.
        AppSession.instance = null;
        ApiRequest.init(activity, "sample", "Sample Game", "client", "appkey", secretKey);
        // setAuthority overrides the authority read from resources, which is why the session still
        // reports the resource value while requests go to the port under test.
        UrlBuilder.setAuthority("127.0.0.1:" + port);
    }

    private RequestWrapper awaitLoaded() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Idles until a wrapper arrives or 10 s pass; exactly one must have arrived, so a missing
        // or duplicate delivery fails here.
        while (loaded.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(1, loaded.size());
        return loaded.remove(0);
    }

    private RequestWrapper load(ApiRequest request) throws Exception {
        request.execute();
        return awaitLoaded();
    }

    @Test
    public void initSetsUpTheSessionAndKeepsItsClientKey() throws Exception {
        init(SECRET, server.port());
        AppSession session = AppSession.getInstance();

        // The client key is xc followed by the UUID stored under __ixvatro_lib_uuid. A second
        // AppSession built from the same config must get the same key, so the UUID is kept rather
        // than made anew.
        String uuid = PreferenceManager.getDefaultSharedPreferences(activity).getString("__ixvatro_lib_uuid", null);
        assertEquals("xc" + uuid, session.clientKey);
        assertEquals("127.0.0.1:8765", session.config.authority);
        assertEquals("Game", session.config.appLabel);
        assertEquals("1.0", session.config.appVersion);
        assertEquals(session.clientKey, new AppSession(session.config).clientKey);
    }

    @Test
    public void requestsCarryTheBrokerAppsSessionOnlyWhereItIsInstalled() throws Exception {
        final List<String> sessions = Collections.synchronizedList(new ArrayList<String>());
        // Binds to a free loopback port, records each request's broker-session header (null when
        // absent, as getFirst gives) and answers 200 with no body.
        HttpServer recorder = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        recorder.createContext("/", exchange -> {
            sessions.add(exchange.getRequestHeaders().getFirst(UrlBuilder.HEADER_BROKER_SESSION));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        recorder.start();
        try {
            init(SECRET, recorder.getAddress().getPort());
            load(new DeviceRequest(1, dispatcher));

            // Installs a package with the broker's name and writes brksession into its Settings
            // preferences, reached through createPackageContext.
            PackageInfo broker = new PackageInfo();
            broker.packageName = "com.ixvatro.internal.sqmkbrkapp";
            broker.applicationInfo = new ApplicationInfo();
            broker.applicationInfo.packageName = broker.packageName;
            broker.applicationInfo.dataDir = new File(activity.getCacheDir(), "broker").getPath();
            shadowOf(activity.getPackageManager()).installPackage(broker);
            activity.createPackageContext(broker.packageName, Context.CONTEXT_RESTRICTED)
                    .getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putString("brksession", "broker-42").commit();
            // After a second init, the request must carry broker-42, while the one made before the
            // install carried no header.
            init(SECRET, recorder.getAddress().getPort());
            load(new DeviceRequest(1, dispatcher));
        } finally {
            recorder.stop(0);
        }
        assertEquals(2, sessions.size());
        assertNull(sessions.get(0));
        assertEquals("broker-42", sessions.get(1));
    }

    @Test
    public void anAnswerWithNoBodyReachesTheRequestWithoutAnError() throws Exception {
        HttpServer noContent = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        noContent.createContext("/", exchange -> {
            // 204 with length -1 sends no body; the request must still be delivered, with
            // getResponseInfo null and no error raised.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        noContent.start();
        try {
            init(SECRET, noContent.getAddress().getPort());
            RequestWrapper wrapper = load(new DeviceRequest(1, dispatcher));
            assertNull(((DeviceRequest) wrapper.getRequestOfType(DeviceRequest.class)).getResponseInfo());
        } finally {
            noContent.stop(0);
        }
    }

    @Test
    public void itemRequestLoadsTheItemsOfTheQueryOnce() throws Exception {
        init(SECRET, server.port());
        RequestWrapper wrapper = load(new ItemRequest("Sword", dispatcher));

        assertTrue(StatusHelper.isAvailable(wrapper));
        assertEquals(0, StatusHelper.getStatusCode(wrapper));
        List<Item> items = ((ItemRequest) wrapper.getRequestOfType(ItemRequest.class)).getItems();
        assertEquals(2, items.size());
        assertEquals("Iron Sword", items.get(0).title);
        assertEquals("A plain blade", items.get(0).subtitle);
        assertEquals(1, items.get(0).sortOrder);
        assertEquals("images/iron_sword.png", items.get(0).imageUrl);
        assertEquals("Silver Sword", items.get(1).title);

        // After the first delivery the test waits 200 ms and idles again, proving the request is
        // delivered only once.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loaded.isEmpty());
    }

    @Test
    public void deviceRequestLoadsTheDevicesOfItsType() throws Exception {
        init(SECRET, server.port());
        RequestWrapper wrapper = load(new DeviceRequest(2, dispatcher));

        assertTrue(StatusHelper.isAvailable(wrapper));
        List<DeviceInfo> devices = ((DeviceRequest) wrapper.getRequestOfType(DeviceRequest.class)).getItems();
        assertEquals(1, devices.size());
        DeviceInfo tablet = devices.get(0);
        assertEquals("Tablet", tablet.name);
        assertEquals("devices/tablet", tablet.url);
        assertEquals(2, tablet.level);
        assertEquals(1, tablet.count);
        assertEquals(5, tablet.rank);
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // The device's dates are compared as parsed Date values, while ListItem keeps its dates as
        // strings.
        assertEquals(format.parse("2026/03/01 09:30:00"), tablet.startDate);
        assertEquals(format.parse("2027/02/28 18:00:00"), tablet.endDate);
        assertEquals("devices/tablet/detail", tablet.detailUrl);
    }

    @Test
    public void listRequestLoadsTheUsersEntries() throws Exception {
        init(SECRET, server.port());
        RequestWrapper wrapper = load(new ListRequest("player1", "client-1", dispatcher));

        assertTrue(StatusHelper.isAvailable(wrapper));
        List<ListItem> entries = ((ListRequest) wrapper.getRequestOfType(ListRequest.class)).getItems();
        assertEquals(2, entries.size());
        assertEquals("First Quest", entries.get(0).name);
        assertEquals(3, entries.get(0).level);
        assertEquals(10, entries.get(0).count);
        assertEquals("A", entries.get(0).rank);
        assertEquals("2026/01/01 00:00:00", entries.get(0).startDate);
        assertEquals("Second Quest", entries.get(1).name);
    }

    private void assertStatus(int code, String message, RequestWrapper wrapper) {
        assertFalse(StatusHelper.isAvailable(wrapper));
        assertEquals(code, StatusHelper.getStatusCode(wrapper));
        assertEquals(message, StatusHelper.getMessage(wrapper));
    }

    private RequestWrapper answer(String json) throws InterruptedException {
        // Feeds a JSON answer straight to onResponse with no HTTP response or error, so
        // result-code handling is tested without a server; the result still comes through the
        // dispatcher.
        new DeviceRequest(1, dispatcher).onResponse(null, new ByteArrayInputStream(json.getBytes(UTF_8)), null);
        return awaitLoaded();
    }

    @Test
    public void errorPathsGiveTheirCodesAndMessages() throws Exception {
        // A key the server does not know gives one code-9 message. A key sharing only its first 8
        // characters gives another code-9 message and leaves the item list empty.
        init("fedcba9876543210", server.port());
        assertStatus(9, "API エラーです", load(new ItemRequest("Sword", dispatcher)));

        init(SECRET.substring(0, 8) + "not-ours", server.port());
        RequestWrapper unverified = load(new ItemRequest("Sword", dispatcher));
        assertStatus(9, "不正な戻り値です", unverified);
        assertTrue(((ItemRequest) unverified.getRequestOfType(ItemRequest.class)).getItems().isEmpty());

        int closed;
        // Binding and then closing a ServerSocket on port 0 leaves a port that most likely has no
        // listener, so the connection fails with code 9.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = socket.getLocalPort();
        }
        init(SECRET, closed);
        assertStatus(9, "通信に失敗しました", load(new ListRequest("player1", "client-1", dispatcher)));

        // A code without a message gets a fixed text for that code, and a message in the answer
        // wins over it, as code 6 shows; a non-numeric code counts as a bad answer with code 9.
        assertStatus(-1, "エラーです", answer("{\"result_code\":-1}"));
        assertStatus(6, "Back soon", answer("{\"result_code\":6,\"result_message\":\"Back soon\"}"));
        assertStatus(6, "メンテナンス中です\nしばらくしてからもう一度お試しください", answer("{\"result_code\":6}"));
        assertStatus(10, "セッションエラーです", answer("{\"result_code\":10}"));
        assertStatus(9, "不正な戻り値です", answer("{\"result_code\":\"none\"}"));
    }

    @Test
    public void wrapperAnswersForItsExactClassAndStatusHelperForNone() {
        // A null dispatcher is enough here, since nothing is executed.
        ItemRequest request = new ItemRequest("Sword", null);
        RequestWrapper wrapper = new RequestWrapper(dispatcher, request, ItemRequest.class);
        assertSame(request, wrapper.getRequestOfType(ItemRequest.class));
        // getRequestOfType matches the exact class only, so asking for the supertype ApiRequest
        // gives null.
        assertNull(wrapper.getRequestOfType(ApiRequest.class));
        assertNull(wrapper.getRequestOfType(DeviceRequest.class));

        // With no wrapper at all, StatusHelper reports not available, code 9 and Connection
        // failed.
        assertStatus(9, "Connection failed", null);
    }
}
