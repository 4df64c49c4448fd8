/*
 * Reads and writes rows of the config table through the shared ConfigDbHelper singleton, grouped
 * by group_key. saveGroup and saveValue delete before inserting inside a transaction, so each key
 * appears once per group. A write that throws ends without setTransactionSuccessful, so its
 * transaction rolls back. Reads catch errors and return what they have read so far: a possibly
 * partial map, or null.
 */
package com.dratetia.support.config;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 配置的本地存储
 */

class ConfigStore {

    private ConfigDbHelper dbHelper;

    public ConfigStore(Context context) {
        this.dbHelper = ConfigDbHelper.getInstance(context);
    }

    /**
     * Returns an empty map when the group has no rows; a null value column maps its key to null.
     */
    public Map<String, String> getGroupConfigs(String group) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        Map<String, String> map = new HashMap<>();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("select * from config where group_key = ?", new String[]{group});
            while (cursor.moveToNext()) {
                ContentValues contentValues = new ContentValues(cursor.getColumnCount());
                DatabaseUtils.cursorRowToContentValues(cursor, contentValues);
                map.put(contentValues.getAsString("key"), contentValues.getAsString("value"));
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return map;
    }

    public String getValue(String group, String key) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        String value = null;
        Cursor cursor = null;

        try {
            // Only the first matching row is read; the delete-then-insert writes keep that row
            // unique.
            cursor = db.rawQuery("select * from config where group_key = ? and key = ? ", new String[]{group, key});

            if (cursor.moveToNext()) {
                ContentValues item = new ContentValues(cursor.getColumnCount());
                DatabaseUtils.cursorRowToContentValues(cursor, item);
                value = item.getAsString("value");
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }


        return value;
    }

    /**
     * Replaces the group with the top-level keys of jsonObject; getString stores numbers, booleans
     * and nested objects in their string form.
     */
    public void saveGroup(JSONObject jsonObject, String group) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        ContentValues contentValues;

        Iterator<String> keys = jsonObject.keys();

        db.beginTransaction();

        try {
            // Deleting first drops keys that are absent from the new response.
            db.delete("config", "group_key = ?", new String[]{group});

            while (keys.hasNext()) {
                String key = keys.next();
                String value = jsonObject.getString(key);
                contentValues = new ContentValues();
                contentValues.put("group_key", group);
                contentValues.put("key", key);
                contentValues.put("value", value);

                db.insert("config", null, contentValues);
            }

            db.setTransactionSuccessful();
        } catch (Throwable tr) {
            tr.printStackTrace();
        } finally {
            // Commits only if setTransactionSuccessful ran; an exception mid-loop leaves the
            // previous rows of the group in place.
            db.endTransaction();
        }
    }

    public void saveValue(String group, String key, String value) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        ContentValues contentValues;

        db.beginTransaction();

        try {
            db.delete("config", "group_key = ? and key = ?", new String[]{group, key});

            contentValues = new ContentValues();
            contentValues.put("group_key", group);
            contentValues.put("key", key);
            contentValues.put("value", value);

            db.insert("config", null, contentValues);

            db.setTransactionSuccessful();
        } catch (Throwable tr) {
            tr.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Runs without a transaction; fetchRemote calls it when the server answers with a code other
     * than 1.
     */
    public void deleteGroup(String group) {
        try {
            this.dbHelper.getWritableDatabase().delete("config", " group_key = ?", new String[]{group});
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

}
