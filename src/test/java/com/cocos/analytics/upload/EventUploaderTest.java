/*
 * Exercises EventUploader against a MockWebServer on the loopback address, checking the JSON array
 * each upload posts and the rows left in RecordStore. CAAgent and RecordStore are static, so their
 * state carries from one test to the next. Timed takeRequest calls and polling loops wait for the
 * uploader's background work.
 */
package com.cocos.analytics.upload;

import static org.junit.Assert.*;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.event.Event;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * CAAgent's init holds for the rest of the run, so the test that starts before it runs first.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EventUploaderTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * JUnit builds a new test instance per method, so each test gets a fresh uploader over the
     * shared static store.
     */
    private final EventUploader uploader = new EventUploader();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; the upload address is read back through
        // server.url.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    private JSONArray nextUpload() throws Exception {
        // Waits up to ten seconds for a background upload; null means none came.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull("no upload reached the server", request);
        assertEquals("POST", request.getMethod());
        return new JSONArray(request.getBody().readUtf8());
    }

    private static void awaitEmptyStore() throws Exception {
        // Polls up to 500 times at 10 ms, about five seconds, for the uploader to delete the rows
        // after a 2xx.
        for (int i = 0; i < 500 && RecordStore.getCount() > 0; i++) {
            Thread.sleep(10);
        }
        assertEquals(0, RecordStore.getCount());
    }

    @Test
    public void eventsWaitForInitThenAreStoredAndUploaded() throws Exception {
        uploader.addEvent(new Event("before-init"));
        // Half a second without a request shows nothing is uploaded before init.
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));
        assertFalse(RecordStore.isOpen());

        CAAgent.init(RuntimeEnvironment.getApplication(), server.url("/events").toString());
        uploader.destroy();
        // After destroy the event held from before init is in the now-open store.
        assertEquals(1, RecordStore.getCount());
        // A second uploader sends the stored row along with its own new events.
        EventUploader restarted = new EventUploader();

        // The first answer is 500, so the rows must stay.
        server.enqueue(new MockResponse().setResponseCode(500));
        restarted.addEvent(new Event("second"));
        JSONArray first = nextUpload();
        // The stored before-init event comes first, then the new one.
        assertEquals(2, first.length());
        assertEquals("before-init", first.getJSONObject(0).getString("name"));
        assertTrue(first.getJSONObject(1).getLong("time") > 0);
        Future upload;
        // The request reaches the server before the response is handled, so the test waits for
        // uploadFuture to finish before counting rows.
        while ((upload = restarted.uploadFuture) == null || !upload.isDone()) {
            Thread.sleep(10);
        }
        assertEquals(2, RecordStore.getCount());

        // A default MockResponse answers 200.
        server.enqueue(new MockResponse());
        restarted.addEvent(new Event("third"));
        // The two kept rows plus third.
        assertEquals(3, nextUpload().length());
        awaitEmptyStore();
    }

    @Test
    public void heartbeatIsSentOnlyWhileEnabled() throws Exception {
        CAAgent.init(RuntimeEnvironment.getApplication(), server.url("/events").toString());
        server.enqueue(new MockResponse());
        uploader.enableHeartbeat();
        // Called directly rather than waiting the 60 s between scheduled runs.
        uploader.sendHeartbeat();
        assertEquals("heartbeat", nextUpload().getJSONObject(0).getString("name"));
        awaitEmptyStore();

        uploader.disableHeartbeat();
        // With heartbeats disabled the call stores nothing, so the count read after destroy stays
        // 0.
        uploader.sendHeartbeat();
        uploader.destroy();
        assertEquals(0, RecordStore.getCount());
    }
}
