/*
 * Writes analytics log rows into the log table and reads batches of them back for upload. The
 * record methods each build a ContentValues row with a type code (2 startup, 3 event, 4 duration)
 * plus the shared device and user fields, then insert it; recordDuration later fills in the
 * elapsed time of the newest duration row. getPendingLogs and getEventLogs first purge rows that
 * are uploaded or have been tried ten times, then turn waiting rows into LogModel objects. The
 * uploader reports back through markUploaded or incrementUploadCount, which decides what the next
 * fetch purges. The instance also keeps an in-memory event counter and a cold start flag.
 */
package cn.branonex.analytics.storage;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.branonex.analytics.SessionInfo;
import cn.branonex.analytics.model.LogModel;

import com.dratetia.support.common.utils.DeviceInfo;
import com.dratetia.support.common.util.Logger;
import com.dratetia.support.common.util.NetUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogStore {

    private int coldStart = 1; // When app start, the first log session is the cold start, this variable is used to save this status
    private int eventCount; // Number of events recorded since the last reset
    /**
     * Used for every database, preference and device lookup; each public method returns early, or
     * returns null, when it is null.
     */
    private Context context;

    public LogStore(Context context) {
        this.context = context;
    }

    private void addCommonFields(SessionInfo session, ContentValues values) {
        addCommonFieldsWithUid(session, values, null);
    }

    /**
     * Fills the columns every row shares. The user id is chosen in this order: a non-empty userId
     * argument, then a non-empty id from session.infoProvider, then "0" with login 0. When userId
     * is empty and infoProvider is null, uid and login are not put, so the table defaults apply
     * (uid null, login 0). A null session or null values adds nothing.
     */
    private void addCommonFieldsWithUid(SessionInfo session, ContentValues values, String userId) {
        if (session == null||values == null) {
            return;
        }
        values.put("os_version", Build.VERSION.RELEASE);
        values.put("app_version", DeviceInfo.getVersionName(context));
        values.put("net_work", NetUtils.getNetworkType(context));
        values.put("app_channel", DeviceInfo.getChannel(context));
        values.put("guid", session.getGuid(context));
        values.put("sdk_version", "2.0.0");
        values.put("net_system", NetUtils.getNetSystem(context));
        if (!TextUtils.isEmpty(userId)) {
            values.put("uid", userId);
            values.put("login", 1);
        } else if (session.infoProvider != null) {
            String uid = session.infoProvider.getUserId(context);
            if (!TextUtils.isEmpty(uid)) {
                values.put("uid", uid);
                values.put("login", 1);
            } else {
                values.put("uid", "0");
                values.put("login", 0);
            }
        }
    }

    /**
     * Returns 0 when no version code has been saved yet, which recordStartup reads as a fresh
     * install.
     */
    private int getStoredVersionCode(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("analytics_sdk", Context.MODE_PRIVATE);
        return preferences.getInt("version_code", 0);
    }

    /**
     * apply() writes the preference asynchronously, but the in-memory value changes at once, so a
     * later read in this process sees the new code.
     */
    private void saveVersionCode(Context context, int code) {
        SharedPreferences preferences = context.getSharedPreferences("analytics_sdk", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("version_code", code);
        editor.apply();
    }

    /**
     * Makes the next recordStartup mark its row as a cold start again.
     */
    public void resetColdStart() {
        coldStart = 1;
    }

    /**
     * Inserts a startup row (type 2) and a fresh duration row (type 4) in one transaction. Either
     * both are written, or, if anything throws, both are rolled back by endTransactionSafely.
     */
    public void recordStartup(SessionInfo session) {
        if (context == null) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = LogDatabaseHelper.getInstance(context).getWritableDatabase();
            String ssid = null;
            String BSSID = null;
            // Wi-Fi details are optional: a failure here is printed and the startup row is still
            // written without them.
            try {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    WifiInfo info = wifiManager.getConnectionInfo();
                    if (info != null) {
                        ssid = info.getSSID();
                        BSSID = info.getBSSID();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("type", 2);
            // Both timestamps are in seconds. create_uptime is the value recordDuration later
            // subtracts from, because uptime is not affected by wall-clock changes.
            values.put("create_time", System.currentTimeMillis() / 1000);
            values.put("create_uptime", SystemClock.uptimeMillis() / 1000);
            // pjson is set only when an info provider exists, and only non-empty values become
            // keys; for example, a city code and a latitude with no longitude give a JSON object
            // with just those two keys.
            if (session.infoProvider != null) {
                String cityCode = session.infoProvider.getCityCode();
                String lat = session.infoProvider.getLatitude();
                String lng = session.infoProvider.getLongitude();
                JsonObject json = new JsonObject();
                if (!TextUtils.isEmpty(cityCode)) {
                    json.addProperty("gdCityCode", cityCode);
                }
                if (!TextUtils.isEmpty(lat)) {
                    json.addProperty("lat", lat);
                }
                if (!TextUtils.isEmpty(lng)) {
                    json.addProperty("lng", lng);
                }
                if (!TextUtils.isEmpty(ssid)) {
                    json.addProperty("SSID", ssid);
                }
                if (!TextUtils.isEmpty(BSSID)) {
                    json.addProperty("BSSID", BSSID);
                }
                values.put("pjson", json.toString());
            }
            int code = DeviceInfo.getVersionCode(context);
            int preCode = getStoredVersionCode(context);
            // Compares the current version code with the one saved at the last startup. Saved 0
            // and current 15 gives new = 1; saved 15 and current 16 gives new_version = 1; equal
            // codes set neither, so both stay at the column default 0.
            if (code > preCode) {
                if (preCode == 0) {
                    // new installation
                    values.put("new", 1);
                } else {
                    // updated
                    values.put("new_version", 1);
                }
            }
            // Only the first startup since this instance was built, or since resetColdStart,
            // writes cold = 1; later calls write 0.
            values.put("cold", coldStart);
            coldStart = 0;
            // The code is saved on every startup, so an install or upgrade is flagged only on the
            // first startup after the version changes.
            saveVersionCode(context, DeviceInfo.getVersionCode(context));
            this.addCommonFields(session, values);
            db.insert("log", null, values);

            // duration record for this session, completed later by recordDuration
            values = new ContentValues();
            // This row starts a session's duration; its pjson stays unset until recordDuration
            // writes the elapsed seconds.
            values.put("type", 4);
            values.put("create_time", System.currentTimeMillis() / 1000);
            values.put("create_uptime", SystemClock.uptimeMillis() / 1000);
            this.addCommonFields(session, values);
            db.insert("log", null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            LogDatabaseHelper.endTransactionSafely(db);
        }
    }

    /**
     * Inserts one custom event row (type 3) with empty JSON params, outside any transaction.
     * eventCount is incremented whatever insert returns.
     */
    public void recordEvent(SessionInfo session, String eventName) {
        if (context == null) {
            return;
        }
        SQLiteDatabase db = LogDatabaseHelper.getInstance(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("type", 3);
        values.put("create_time", System.currentTimeMillis() / 1000);
        values.put("create_uptime", SystemClock.uptimeMillis() / 1000);
        values.put("event_name", eventName);
        addCommonFields(session, values);
        values.put("pjson", "{}");
        db.insert("log", null, values);
        eventCount++;
    }

    /**
     * Works like recordEvent but stores params as a JSON object. Double, Long and Integer values
     * stay JSON numbers; every other value, including Float, Boolean and null, goes through
     * String.valueOf, so {"n": 3, "ok": true} is stored as {"n":3,"ok":"true"}.
     */
    public void recordEventWithParams(SessionInfo session, String eventName, HashMap<String, ?> params) {
        if (context == null) {
            return;
        }
        SQLiteDatabase db = LogDatabaseHelper.getInstance(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("type", 3);
        values.put("create_time", System.currentTimeMillis() / 1000);
        values.put("create_uptime", SystemClock.uptimeMillis() / 1000);
        values.put("event_name", eventName);
        addCommonFields(session, values);
        JsonObject json = new JsonObject();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            String key = String.valueOf(entry.getKey());
            Object val = entry.getValue();
            if (val instanceof Double || val instanceof Long || val instanceof Integer) {
                json.addProperty(key, (Number) val);
            } else {
                json.addProperty(key, String.valueOf(val));
            }
        }
        values.put("pjson", json.toString());
        db.insert("log", null, values);
        eventCount++;
    }


    /**
     * The uploader calls this just before it fetches events, so events recorded during that upload
     * count towards the next one.
     */
    public void resetEventCount() {
        eventCount = 0;
    }

    public int getEventCount() {
        return eventCount;
    }

    /**
     * Returns only custom events (type 3), oldest first and at most 100, for the event upload.
     * Returns null when there is no context, and an empty list if the query fails.
     */
    public List<LogModel> getEventLogs() {
        if (context == null) {
            return null;
        }
        List<LogModel> list = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = LogDatabaseHelper.getInstance(context).getWritableDatabase();
            db.beginTransaction();
            // Rows marked uploaded, or tried 10 or more times, are deleted first. The delete runs
            // in the same transaction as the read and commits only if the read also succeeds.
            String finishedWhere = "( " + LogStore.LogColumns.COLUMN_UPLOAD_STATUS + " = ? or " +
                    LogStore.LogColumns.COLUMN_UPLOAD_COUNT + " >= ? ) ";
            String[] finishedArgs = new String[]{"1", "10"};
            db.delete("log", finishedWhere, finishedArgs);
            String eventWhere = " where " + LogStore.LogColumns.COLUMN_UPLOAD_STATUS + " = 0 " +
                    " and " + LogStore.LogColumns.COLUMN_UPLOAD_COUNT + " < 10" +
                    " and " + LogStore.LogColumns.COLUMN_TYPE + " == 3" +
                    " order by " + LogStore.LogColumns.COLUMN_ID +
                    " limit 100";
            // Arrays.toString gives "[id, create_time, ...]"; stripping the brackets leaves the
            // comma-separated column list the select needs.
            String eventQuery = "select " + Arrays.toString(LogColumns.ALL_COLUMNS).replace("[", "").replace("]", "") +
                    " from log" + eventWhere;
            c = db.rawQuery(eventQuery, null);
            while (c.moveToNext()) {
                this.readLogModel(c, list);
            }
            c.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            if (c != null) {
                c.close();
            }
            LogDatabaseHelper.endTransactionSafely(db);
        }
        return list;
    }

    /**
     * Completes the newest duration row (type 4, highest id) by storing the seconds of uptime
     * since that row was created. Example: a row created at uptime 120 s and completed at 450 s
     * gets pjson { "dur" : 330}.
     */
    public void recordDuration() {
        if (context == null) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = LogDatabaseHelper.getInstance(context).getWritableDatabase();
            db.beginTransaction();
            String durationWhere = " where " + LogStore.LogColumns.COLUMN_TYPE + " = ?";
            String[] durationArgs = new String[]{String.valueOf(4)};
            String lastDurationQuery = "select " + LogColumns.COLUMN_ID + ", " + LogColumns.COLUMN_CREATE_U_TIME +
                    " from log" + durationWhere + " order by " +
                    LogColumns.COLUMN_ID + " desc limit 1";
            Cursor c = db.rawQuery(lastDurationQuery, durationArgs);
            if (c.getCount() > 0) {
                c.moveToFirst();
                long id = c.getLong(0);
                long time = c.getLong(1);
                c.close();
                ContentValues values = new ContentValues();
                long dura = (SystemClock.uptimeMillis() / 1000 - time);
                String pdur = "{ \"dur\" : " + dura + "}";
                // A result of 0 or less leaves the row unchanged. This happens when the call falls
                // in the same second, or when a reboot has reset the uptime clock.
                if (dura > 0) {
                    values.put("pjson", pdur);
                    db.update("log", values, "id = ?", new String[]{String.valueOf(id)});
                }
            } else {
                c.close();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            LogDatabaseHelper.endTransactionSafely(db);
        }
    }

    /**
     * Sets upload_status to 1 for each listed id in one transaction; the next getPendingLogs or
     * getEventLogs then deletes those rows.
     */
    public void markUploaded(List<LogModel> list) {
        if (context == null || list == null) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = LogDatabaseHelper.getInstance(context).getWritableDatabase();
            db.beginTransaction();
            for (LogModel log : list) {
                ContentValues values = new ContentValues();
                values.put(LogStore.LogColumns.COLUMN_UPLOAD_STATUS, "1");
                String cond = LogStore.LogColumns.COLUMN_ID + " = ?";
                String[] params = {String.valueOf(log.id)};
                db.update("log", values, cond, params);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            LogDatabaseHelper.endTransactionSafely(db);
        }
    }

    /**
     * Writes the count held in each model plus one rather than incrementing in SQL, so the stored
     * value follows the model as read at fetch time. Example: a row read with count 9 is written
     * as 10, and the next fetch deletes it.
     */
    public void incrementUploadCount(List<LogModel> list) {
        if (context == null || list == null) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = LogDatabaseHelper.getInstance(context).getWritableDatabase();
            db.beginTransaction();
            for (LogModel log : list) {
                ContentValues values = new ContentValues();
                values.put(LogStore.LogColumns.COLUMN_UPLOAD_COUNT, log.uploadCount + 1);
                String cond = LogStore.LogColumns.COLUMN_ID + " = ?";
                String[] params = {String.valueOf(log.id)};
                db.update("log", values, cond, params);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            LogDatabaseHelper.endTransactionSafely(db);
        }
    }

    /**
     * Builds the batch for the full upload. It holds up to 100 waiting rows of every type except
     * duration, then the waiting duration rows except the last one in id order. Everything runs in
     * one transaction that purges finished rows first.
     */
    public List<LogModel> getPendingLogs() {
        if (context == null) {
            return null;
        }
        List<LogModel> list = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = LogDatabaseHelper.getInstance(context).getWritableDatabase();
            db.beginTransaction();
            String finishedWhere = "( " + LogStore.LogColumns.COLUMN_UPLOAD_STATUS + " = ? or " +
                    LogStore.LogColumns.COLUMN_UPLOAD_COUNT + " >= ? ) ";
            String[] finishedArgs = new String[]{"1", "10"};
            db.delete("log", finishedWhere, finishedArgs);
            String pendingWhere = " where " + LogStore.LogColumns.COLUMN_UPLOAD_STATUS + " = 0 " +
                    " and " + LogStore.LogColumns.COLUMN_UPLOAD_COUNT + " < 10" +
                    " and " + LogStore.LogColumns.COLUMN_TYPE + " != 4" +
                    " order by " + LogStore.LogColumns.COLUMN_ID +
                    " limit 100";
            String pendingQuery = "select " + Arrays.toString(LogColumns.ALL_COLUMNS).replace("[", "").replace("]", "") +
                    " from log" + pendingWhere;
            c = db.rawQuery(pendingQuery, null);
            while (c.moveToNext()) {
                this.readLogModel(c, list);
            }
            c.close();
            String durationWhere = " where " + LogStore.LogColumns.COLUMN_UPLOAD_STATUS + " = 0 " +
                    " and " + LogStore.LogColumns.COLUMN_UPLOAD_COUNT + " < 10" +
                    " and " + LogStore.LogColumns.COLUMN_TYPE + " == 4" +
                    " order by " + LogStore.LogColumns.COLUMN_ID +
                    " limit 100";
            String durationQuery = "select " + Arrays.toString(LogColumns.ALL_COLUMNS).replace("[", "").replace("]", "") +
                    " from log" + durationWhere;
            // Example: waiting duration rows with ids 5, 9 and 12 add 5 and 9, while row 12 stays
            // for recordDuration to update. A single waiting duration row is never sent. With more
            // than 100 waiting, the row left out is the 100th oldest.
            c = db.rawQuery(durationQuery, null);
            int count = c.getCount();
            if (count > 1) { // just upload the old one, leave one to the next uploading
                for (int i = 0; i < count - 1; i++) {
                    c.moveToPosition(i);
                    this.readLogModel(c, list);
                }
            }
            c.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            if (c != null) {
                c.close();
            }
            LogDatabaseHelper.endTransactionSafely(db);
        }
        return list;
    }

    /**
     * Maps the current cursor row to a LogModel and appends it to list. An empty or unparsable
     * pjson becomes an empty JSON object. The type code picks the event name: 1, 2 and 4 get fixed
     * system names, 3 uses event_name or a default when that is empty, and any other code leaves
     * eventName unset.
     */
    private void readLogModel(Cursor cursor, List<LogModel> list) {
        ContentValues values = new ContentValues(cursor.getColumnCount());
        DatabaseUtils.cursorRowToContentValues(cursor, values);
        LogModel model = new LogModel();
        model.id = values.getAsLong(LogColumns.COLUMN_ID);
        model.createTime = values.getAsLong(LogColumns.COLUMN_CREATE_TIME);
        model.osVersion = values.getAsString(LogColumns.COLUMN_OS_VERSION);
        model.appVersion = values.getAsString(LogColumns.COLUMN_APP_VERSION);
        model.appChannel = values.getAsString(LogColumns.COLUMN_APP_CHANNEL);
        model.netWork = values.getAsString(LogColumns.COLUMN_NET_WORK);
        model.guid = values.getAsString(LogColumns.COLUMN_GUID);
        // getAsLong converts the stored uid to a number, and a null result becomes 0.
        Long uid = values.getAsLong(LogColumns.COLUMN_UID);
        model.uid = uid != null ? uid : 0;
        int type = values.getAsInteger(LogColumns.COLUMN_TYPE);
        String pjson = values.getAsString(LogColumns.COLUMN_PJSON);
        model.uploadStatus = values.getAsInteger(LogColumns.COLUMN_UPLOAD_STATUS);
        model.uploadCount = values.getAsInteger(LogColumns.COLUMN_UPLOAD_COUNT);
        model.newInstall = values.getAsInteger(LogColumns.COLUMN_NEW);
        model.newv = values.getAsInteger(LogColumns.COLUMN_NEW_VERSION);
        model.cold = values.getAsInteger(LogColumns.COLUMN_COLD);
        model.login = values.getAsInteger(LogColumns.COLUMN_LOGIN);
        model.sdkVersion = values.getAsString(LogColumns.COLUMN_SDK_VERSION);
        String eventName = values.getAsString(LogColumns.COLUMN_EVENT_NAME);
        model.netd = values.getAsString(LogColumns.COLUMN_NET_SYSTEM);
        model.pjson = pjson;
        if (TextUtils.isEmpty(pjson)) {
            model.p = new JsonObject();
        } else {
            try {
                model.p = new JsonParser().parse(pjson);
            } catch (Exception e) {
                model.p = new JsonObject();
            }
        }

        switch (type) {
            case 1:
                model.eventName = "sys_newreg";
                break;
            case 2:
                model.eventName = "sys_startup";
                break;
            case 3:
                if (TextUtils.isEmpty(eventName)) {
                    model.eventName = "analytics_sdk_default";
                } else {
                    model.eventName = eventName;
                }
                break;
            case 4:
                model.eventName = "sys_duration";
                break;
        }
        list.add(model);
    }

    /**
     * Column names for the log table; ALL_COLUMNS fixes the column order of the selects in
     * getPendingLogs and getEventLogs.
     */
    public final static class LogColumns {

        public static final String COLUMN_ID = "id";
        public static final String COLUMN_CREATE_TIME = "create_time";
        public static final String COLUMN_CREATE_U_TIME = "create_uptime";
        public static final String COLUMN_OS_VERSION = "os_version";
        public static final String COLUMN_APP_VERSION = "app_version";
        public static final String COLUMN_APP_CHANNEL = "app_channel";
        public static final String COLUMN_NET_WORK = "net_work";
        public static final String COLUMN_GUID = "guid";
        public static final String COLUMN_UID = "uid";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_NEW = "new"; // for installation
        public static final String COLUMN_NEW_VERSION = "new_version"; // for upgrading
        public static final String COLUMN_COLD = "cold"; // this is for cold start
        public static final String COLUMN_LOGIN = "login"; // whether a user id was present
        public static final String COLUMN_PJSON = "pjson";
        public static final String COLUMN_UPLOAD_STATUS = "upload_status";
        public static final String COLUMN_UPLOAD_COUNT = "upload_count";
        public static final String COLUMN_SDK_VERSION = "sdk_version";
        public static final String COLUMN_EVENT_NAME = "event_name";
        public static final String COLUMN_NET_SYSTEM = "net_system";
        public static final String[] ALL_COLUMNS = {COLUMN_ID, COLUMN_CREATE_TIME, COLUMN_OS_VERSION,
                COLUMN_APP_VERSION, COLUMN_APP_CHANNEL, COLUMN_NET_WORK, COLUMN_GUID, COLUMN_UID,
                COLUMN_TYPE, COLUMN_PJSON, COLUMN_UPLOAD_STATUS, COLUMN_UPLOAD_COUNT, COLUMN_CREATE_U_TIME,
                COLUMN_NEW, COLUMN_NEW_VERSION, COLUMN_COLD, COLUMN_LOGIN, COLUMN_SDK_VERSION, COLUMN_EVENT_NAME,
                COLUMN_NET_SYSTEM};
    }
}
