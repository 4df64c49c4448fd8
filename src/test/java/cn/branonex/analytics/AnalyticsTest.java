package cn.branonex.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;

import cn.branonex.analytics.storage.LogDatabaseHelper;
import cn.branonex.analytics.storage.LogStore;

import com.google.gson.JsonObject;
import com.tormeren.lajibranch.R;
import com.tormeren.lajibranch.helper.EventReporter;
import com.tormeren.lajibranch.ui.recognition.CitySelectActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private static StandInServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void servers() throws Exception {
        // One server serves every test, and its rows from earlier tests stay, so each test counts
        // only rows after its own start.
        server = StandInServer.start();
    }

    @Before
    public void emptyLog() {
        // the log database outlives a test
        LogDatabaseHelper.getInstance(app).getWritableDatabase().delete("log", null, null);
    }

    @Test
    public void screenAndEventAreLoggedThenUploadedAndRemoved() throws Exception {
        int before = server.analyticsRows().size();
        ActivityController<CitySelectActivity> screen = Robolectric.buildActivity(CitySelectActivity.class).setup();
        // These 5 seconds on the screen become the "dur" of 5 asserted below.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        // a downward drag on the city list at its top closes the screen, and says so
        View list = screen.get().findViewById(R.id.recycler_view);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // A drag at x 100 from y 1000 down to 1100, i.e. 100 pixels downward.
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, action == MotionEvent.ACTION_DOWN ? 1000 : 1100, 0));
        }
        // Leaving the screen logs its duration and starts an upload.
        screen.pause().stop();
        awaitUploads();
        String rows = rows().toString();
        assertTrue(rows, rows.contains("2 null {\"gdCityCode\":\"021\""));
        assertTrue(rows, rows.contains("4 null { \"dur\" : 5}"));
        assertTrue(rows, rows.contains("3 100_view {\"下滑关闭\":1.0}"));

        // back after more than the session timeout: a new session, whose upload carries the old one's duration
        ShadowSystemClock.advanceBy(Duration.ofSeconds(40));
        screen.restart().resume();
        awaitUploads();
        // a short pause keeps the session; the next upload removes what the server took, but for the running
        // session's duration
        screen.pause().resume();
        awaitUploads();
        // Exactly one row is left, and it is of type 4.
        assertTrue(rows().toString(), rows().toString().matches("\\[4 [^,]*]"));

        StringBuilder received = new StringBuilder();
        for (JsonObject row : server.analyticsRows().subList(before, server.analyticsRows().size())) {
            received.append(row.get("eventName").getAsString()).append(" ").append(row.get("cold")).append(" ")
                    .append(row.get("p")).append("\n");
        }
        String all = received.toString();
        // The first startup arrives with cold 1 and the one of the new session with cold 0.
        assertTrue(all, all.contains("sys_startup 1 {\"gdCityCode\":\"021\""));
        assertTrue(all, all.contains("sys_startup 0 {\"gdCityCode\":\"021\""));
        assertTrue(all, all.contains("100_view 0 {\"下滑关闭\":1.0}"));
        // The server reads the duration as JSON, so the spacing of the stored pjson does not show
        // here.
        assertTrue(all, all.contains("sys_duration 0 {\"dur\":5}"));
        // the logs and the device's ids travel encrypted
        assertTrue(server.lastRequest("/rtanalysis/dcdatacoll.do").url.isHttps());
    }

    @Test
    public void tenEventsUploadOnTheirOwn() throws Exception {
        int before = server.analyticsRows().size();
        // Nine events stay below the count of ten, so none upload yet. The tenth, with a null
        // value, sends all ten.
        for (int i = 0; i < 9; i++) {
            EventReporter.INSTANCE.logEvent(app, "scan", "camera");
        }
        awaitUploads();
        assertEquals(0, received("scan", before));
        EventReporter.INSTANCE.logEvent(app, "scan", null);
        awaitUploads();
        assertEquals(10, received("scan", before));
    }

    @Test
    public void failedUploadsGiveUpAfterTenTries() {
        SessionInfo session = new SessionInfo(app, null);
        LogStore store = session.logStore;
        store.recordEvent(session, "open");
        for (int i = 0; i < 9; i++) {
            // Each call counts one failed try for every pending log. After nine tries the log is
            // still pending, and the tenth drops it.
            store.incrementUploadCount(store.getPendingLogs());
        }
        assertEquals(1, store.getPendingLogs().size());
        store.incrementUploadCount(store.getPendingLogs());
        assertTrue(store.getPendingLogs().isEmpty());
    }

    /** How many rows of this event the server received after the first `before`. */
    private static long received(String event, int before) {
        List<JsonObject> rows = server.analyticsRows();
        return rows.subList(before, rows.size()).stream()
                .filter(row -> event.equals(row.get("eventName").getAsString())).count();
    }

    /** Waits until the background uploads are done. */
    private static void awaitUploads() throws InterruptedException {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Waits at most 10 seconds and returns without failing, leaving the assertions to fail.
        // The first 50 ms let newly posted uploads reach the executor.
        long end = System.currentTimeMillis() + 10000;
        Thread.sleep(50);
        while ((executor.getActiveCount() > 0 || !executor.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    /** The log table's rows as "type event_name pjson". */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        try (Cursor c = LogDatabaseHelper.getInstance(app).getReadableDatabase()
                .rawQuery("select type, event_name, pjson from log order by id", null)) {
            while (c.moveToNext()) {
                rows.add(c.getInt(0) + " " + c.getString(1) + " " + c.getString(2));
            }
        }
        return rows;
    }
}
