/*
 * Tests the event pipeline. Events recorded through PageStater land in the SQLite EventDatabase.
 * EventUploader sends them gzipped with a JSON header to a server on port 18490, and the rows
 * leave the database once the upload succeeds. Other tests cover id paging, deletion by id,
 * ten-day expiry, the -199 result before init, the need for both did and iid in the header, chunks
 * of 200, and a single resend before dropping. Uploads run off the test thread, so checks poll
 * with await.
 */
package com.ss.union.game.sdk.core.base.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.bytedance.applog.AppLog;
import com.ss.union.game.sdk.SdkTestSupport;
import com.ss.union.game.sdk.common.util.GlobalApplicationUtils;
import com.ss.union.game.sdk.core.base.init.provider.SdkInitProvider;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPInputStream;

import eventserver.EventLogServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventUploadTest {
    /**
     * Written by the local server's handler thread and read by the test, hence the thread-safe
     * list.
     */
    private final List<JSONObject> got = new CopyOnWriteArrayList<>();
    /**
     * Set by the test between rounds and read by the handler thread, hence volatile.
     */
    private volatile String reply;
    private EventLogServer server;
    private HttpServer local;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.freshProcess();
    }

    @After
    public void tearDown() {
        // Both servers bind port 18490, so each is stopped to free the port for the next test.
        if (server != null) {
            server.stop();
        }
        if (local != null) {
            local.stop(0);
        }
    }

    @Test
    public void recordedEventsReachTheServerWithTheHeaderThenLeaveTheDatabase() throws Exception {
        server = EventLogServer.start(18490);
        SdkTestSupport.startGameAndInit(null);
        PageStater.V1.onEvent("tevents", "tevents_a");
        PageStater.V1.onEvent("tevents", "tevents_b", "2");
        // The two events may arrive in one upload or two, so the test waits until each has been
        // seen.
        await(() -> uploadWith("tevents_a") != null && uploadWith("tevents_b") != null);
        assertEquals("2", find(server.events(), "tevents_b").getJSONObject("params").getString("value"));
        JSONObject upload = uploadWith("tevents_a");
        assertEquals("ss_app_log", upload.getString("magic_tag"));
        JSONObject header = upload.getJSONObject("header");
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), header.getString("package"));
        assertEquals(AppLog.getDid(), header.getString("bd_did"));
        assertEquals(AppLog.getIid(), header.getString("install_id"));
        assertEquals(Build.BRAND.toLowerCase(), header.getString("device_brand"));
        assertEquals(1460, header.getInt("sdk_version"));
        assertEquals("284001", header.getString("lg_sdk_platform_vid"));
        // After a successful upload the rows are deleted, so the count drains to zero.
        await(() -> EventDatabase.getInstance().queryEventCount() == 0);
    }

    @Test
    public void beforeSdkInitHandleReturnsMinus199AndTheRowsStay() throws Exception {
        // Only the provider runs; SdkInitManager.init is never called in this test.
        Robolectric.setupContentProvider(SdkInitProvider.class);
        PageStater.V1.onEvent("tevents", "tevents_a");
        SdkTestSupport.awaitEventThread();
        long rows = EventDatabase.getInstance().queryEventCount();
        // At least one row, since startup may record events of its own.
        assertTrue(rows >= 1);
        // Before init, handle returns -199 and deletes no rows.
        assertEquals(-199, new EventUploader().handle());
        assertEquals(rows, EventDatabase.getInstance().queryEventCount());
    }

    @Test
    public void databasePagesByIdDeletesByIdsAndDropsRowsOlderThanTenDays() {
        GlobalApplicationUtils.init(RuntimeEnvironment.getApplication());
        EventDatabase db = EventDatabase.getInstance();
        long now = System.currentTimeMillis();
        // 864000000 ms is ten days: e0 is a minute older than that and e1 a minute younger.
        long[] times = {now - 864000000L - 60000, now - 864000000L + 60000, now, now, now};
        EventBatch batch = new EventBatch();
        for (int i = 0; i < times.length; i++) {
            batch.add(new EventRecord(0, times[i], "e" + i, "{}"));
        }
        assertTrue(db.insertEvents(batch));
        // Each page of 2 continues after the last id seen: e0 and e1, then e2 and e3, then e4.
        List<EventRecord> p1 = db.queryEvents(2, 0).getEvents();
        List<EventRecord> p2 = db.queryEvents(2, p1.get(1).getId()).getEvents();
        assertEquals("[e0, e1]", names(p1));
        assertEquals("[e2, e3]", names(p2));
        assertEquals("[e4]", names(db.queryEvents(2, p2.get(1).getId()).getEvents()));
        assertEquals(times[0], p1.get(0).getTimestamp());
        // Of the three ids, only the two that exist are deleted; 999999 matches nothing and is not
        // counted.
        assertEquals(2, db.deleteEventsByIds(new long[]{p2.get(0).getId(), p2.get(1).getId(), 999999}, true));
        // An empty id array returns -1, not 0.
        assertEquals(-1, db.deleteEventsByIds(new long[0], true));
        // Only e0 is past ten days, and e2 and e3 were deleted above, which leaves e1 and e4.
        db.deleteExpired();
        assertEquals("[e1, e4]", names(db.queryEvents(10, 0).getEvents()));
    }

    @Test
    public void uploaderGzipsChunksOf200ResendsOnceThenDropsAndNeedsHeaderIds() throws Exception {
        // A success body carrying the magic tag.
        reply = "{\"magic_tag\":\"ss_app_log\",\"message\":\"success\"}";
        local = startLocalServer();
        SdkTestSupport.startGameAndInit(null);
        SdkTestSupport.awaitEventThread();
        EventUploader uploader = new EventUploader();
        // Drains the events that startup recorded, so later counts start from an empty database.
        uploader.handle();
        await(() -> EventDatabase.getInstance().queryEventCount() == 0);

        // init() needs both ids: did alone fails, iid alone fails, and both together succeed.
        EventJSONHeaders didOnly = new EventJSONHeaders();
        didOnly.updateDid(AppLog.getDid());
        assertFalse(didOnly.init());
        EventJSONHeaders headers = new EventJSONHeaders();
        headers.updateIid(AppLog.getIid());
        assertFalse(headers.init());
        headers.updateDid(AppLog.getDid());
        assertTrue(headers.init());

        got.clear();
        // 450 rows go out in chunks of at most 200, so 200, 200 and 50, and this run's handle
        // returns 0.
        assertEquals(0, uploadNew(uploader, 450));
        await(() -> EventDatabase.getInstance().queryEventCount() == 0);
        List<Integer> sizes = new ArrayList<>();
        for (JSONObject u : got) {
            sizes.add(u.getJSONArray("event").length());
        }
        // Chunks may arrive in any order, so their sizes are sorted before comparing.
        Collections.sort(sizes);
        assertEquals("[50, 200, 200]", sizes.toString());

        // First a reply without the magic tag, then a reply cut off mid-body. Each makes the
        // uploader send the single event twice and then drop it.
        for (String r : new String[]{"{\"message\":\"success\"}", null}) {
            reply = r;
            got.clear();
            uploadNew(uploader, 1);
            await(() -> EventDatabase.getInstance().queryEventCount() == 0);
            assertEquals(2, got.size());
        }
    }

    /**
     * Inserts n fresh events, runs one upload pass and returns what handle gives back.
     */
    private static int uploadNew(EventUploader uploader, int n) {
        EventBatch batch = new EventBatch();
        for (int i = 0; i < n; i++) {
            batch.add(new EventRecord(0, System.currentTimeMillis(), "tevents_" + i, "{}"));
        }
        EventDatabase.getInstance().insertEvents(batch);
        return uploader.handle();
    }

    /** Takes gzip JSON uploads on 18490 and answers with reply; a null reply is cut off mid-body. */
    private HttpServer startLocalServer() throws IOException {
        // Bound to loopback on port 18490, the port the uploads in this class go to.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 18490), 0);
        s.createContext("/", ex -> {
            try {
                // Each request body is gzip JSON; a body that will not decode fails the exchange.
                got.add(new JSONObject(new String(new GZIPInputStream(ex.getRequestBody()).readAllBytes(), "UTF-8")));
            } catch (Exception e) {
                throw new IOException(e);
            }
            // Reads reply once, so the body written and the cut-off decision agree for this
            // request.
            String r = reply;
            // A length of 0 sends a chunked body of unknown length, so a throw before close leaves
            // the response unfinished.
            ex.sendResponseHeaders(200, 0);
            OutputStream out = ex.getResponseBody();
            out.write((r == null ? "{" : r).getBytes("UTF-8"));
            out.flush();
            // Throwing here skips close, so the client gets only the partial body "{".
            if (r == null) {
                throw new IOException("cut");
            }
            out.close();
        });
        s.start();
        return s;
    }

    private static JSONObject find(Iterable<JSONObject> events, String name) {
        for (JSONObject e : events) {
            if (name.equals(e.optString("event"))) {
                return e;
            }
        }
        return null;
    }

    /**
     * Finds the upload whose event array holds an event with this name, by matching the array's
     * JSON text.
     */
    private JSONObject uploadWith(String name) {
        for (JSONObject u : server.uploads()) {
            if (u.optJSONArray("event").toString().contains("\"event\":\"" + name + "\"")) {
                return u;
            }
        }
        return null;
    }

    private static String names(List<EventRecord> records) {
        List<String> names = new ArrayList<>();
        for (EventRecord r : records) {
            names.add(r.getName());
        }
        return names.toString();
    }

    /**
     * Polls every 20 ms and fails once ten seconds have passed.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }
}
