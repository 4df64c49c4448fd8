package cn.branonex.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import cn.branonex.analytics.model.LogModel;
import cn.branonex.analytics.storage.LogDatabaseHelper;
import cn.branonex.analytics.storage.LogStore;

import com.google.gson.JsonObject;
import com.tormeren.lajibranch.app.AnalyticsTracker;
import com.tormeren.lajibranch.helper.EventReporter;

import org.junit.Before;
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

    /** A screen that reports its resume and pause as the app's BaseActivity does. */
    public static class Screen extends Activity {
        @Override
        protected void onResume() {
            super.onResume();
            Analytics.onResume(this);
        }

        @Override
        protected void onPause() {
            super.onPause();
            Analytics.onPause(this);
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void emptyLog() {
        // the log database outlives a test
        LogDatabaseHelper.getInstance(app).getWritableDatabase().delete("log", null, null);
    }

    @Test
    public void screenAndEventAreLoggedThenUploadedAndRemoved() throws Exception {
        StandInServer server = StandInServer.start();
        int before = server.analyticsRows().size();
        ActivityController<Screen> screen = Robolectric.buildActivity(Screen.class).setup();
        AnalyticsTracker.INSTANCE.trackEvent(screen.get(), "search", "tap");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        screen.pause().stop();
        awaitUploads();
        String rows = rows().toString();
        assertTrue(rows, rows.contains("2 null {\"gdCityCode\":\"021\""));
        assertTrue(rows, rows.contains("4 null { \"dur\" : 5}"));
        assertTrue(rows, rows.contains("3 search {\"tap\":1.0}"));

        // back after more than the session timeout: a new session, whose upload carries the old one's duration
        ShadowSystemClock.advanceBy(Duration.ofSeconds(40));
        screen.restart().resume();
        awaitUploads();
        // a short pause keeps the session; the next upload removes what the server took
        screen.pause().resume();
        awaitUploads();
        assertEquals(1, rows().size());
        assertTrue(rows().get(0).startsWith("4 "));

        StringBuilder received = new StringBuilder();
        for (JsonObject row : server.analyticsRows().subList(before, server.analyticsRows().size())) {
            received.append(row.get("eventName").getAsString()).append(" ").append(row.get("cold")).append(" ")
                    .append(row.get("p")).append("\n");
        }
        String all = received.toString();
        assertTrue(all, all.contains("sys_startup 1 {\"gdCityCode\":\"021\""));
        assertTrue(all, all.contains("sys_startup 0 {\"gdCityCode\":\"021\""));
        assertTrue(all, all.contains("search 0 {\"tap\":1.0}"));
        assertTrue(all, all.contains("sys_duration 0 {\"dur\":5}"));
    }

    @Test
    public void tenEventsUploadOnTheirOwn() throws Exception {
        StandInServer server = StandInServer.start();
        int before = server.analyticsRows().size();
        for (int i = 0; i < 9; i++) {
            EventReporter.INSTANCE.logEvent(app, "scan", "camera");
        }
        awaitUploads();
        assertEquals(before, server.analyticsRows().size());
        EventReporter.INSTANCE.logEvent(app, "scan", null);
        awaitUploads();
        assertEquals(before + 10, server.analyticsRows().size());
    }

    @Test
    public void pendingLogsKeepTheOpenDurationAndGiveUpAfterTenTries() {
        SessionInfo session = new SessionInfo(app, null);
        LogStore store = session.eventStore;
        store.recordStartup(session);
        store.recordEvent(session, "open");
        store.recordStartup(session);
        List<String> pending = new ArrayList<>();
        for (LogModel log : store.getPendingLogs()) {
            pending.add(log.eventName);
        }
        // the newest duration belongs to the running session and waits for the next upload
        assertEquals("[sys_startup, open, sys_startup, sys_duration]", pending.toString());
        assertEquals(1, store.getEventLogs().size());

        for (int i = 0; i < 10; i++) {
            store.incrementUploadCount(store.getPendingLogs());
        }
        assertTrue(store.getPendingLogs().isEmpty());
        assertEquals(1, rows().size());
    }

    /** Waits until the background uploads are done. */
    private static void awaitUploads() throws InterruptedException {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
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
