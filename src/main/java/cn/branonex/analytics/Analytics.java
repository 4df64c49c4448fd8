package cn.branonex.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import cn.branonex.analytics.upload.LogUploader;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * Page and event logging: screens report resume/pause, the app reports events; the logs are stored and uploaded.
 */
public class Analytics {

    /**
     * One Gson instance, shared by every caller.
     */
    public static final Gson gson = new Gson();

    // a resume this long after the last pause starts a new session
    private static final long SESSION_TIMEOUT = 30 * 1000;
    // events are uploaded on their own once this many have been recorded
    private static final int EVENT_UPLOAD_COUNT = 10;

    private static SessionInfo session;
    private static long pausedAt;

    public static void init(Context context, SessionInfo.InfoProvider infoProvider) {
        session = new SessionInfo(context, infoProvider);
        pausedAt = -1;
    }

    public static boolean isEnabled() {
        return session != null;
    }

    public static void onResume(Activity activity) {
        if (session == null) {
            return;
        }
        // A startup is recorded on the first resume after init (pausedAt is -1), or after more
        // than 30 s away. E.g. paused at 100 000 ms and resumed at 125 000 ms keeps the session.
        if (pausedAt < 0 || SystemClock.elapsedRealtime() - pausedAt > SESSION_TIMEOUT) {
            session.logStore.recordStartup(session);
        }
        // Every resume uploads, not only a new session.
        LogUploader.uploadAll(session);
    }

    public static void onPause(Activity activity) {
        if (session == null) {
            return;
        }
        // elapsedRealtime ignores wall-clock changes and keeps counting through sleep, so the 30 s
        // gap holds.
        pausedAt = SystemClock.elapsedRealtime();
        // The beat is stopped so no duration is added while in the background.
        Timer timer = session.heartbeatTimer;
        if (timer != null) {
            timer.cancel();
            session.heartbeatTimer = null;
        }
        session.logStore.recordDuration();
    }

    public static void onEvent(Context context, String eventId) {
        if (session == null) {
            return;
        }
        session.logStore.recordEvent(session, eventId);
        uploadEventsWhenDue();
    }

    public static void onEvent(Context context, String eventId, Map<String, ?> params) {
        if (session == null) {
            return;
        }
        session.logStore.recordEventWithParams(session, eventId, new HashMap<>(params));
        uploadEventsWhenDue();
    }

    private static void uploadEventsWhenDue() {
        if (session.logStore.getEventCount() >= EVENT_UPLOAD_COUNT) {
            LogUploader.uploadEvents(session);
        }
    }
}
