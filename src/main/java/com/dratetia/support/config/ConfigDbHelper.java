/*
 * Opens one process-wide SQLite database with a single config table whose rows hold a group_key, a
 * key and a nullable value under an auto-incrementing id. getInstance builds the helper lazily
 * with double-checked locking on a private lock. It passes the application context, so the
 * singleton keeps no shorter-lived context. The table is created on first open, and version 1 has
 * no upgrade steps.
 */
package com.dratetia.support.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 配置数据库
 */

class ConfigDbHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION = 1; // 数据库版本号
    /**
     * With DB_VERSION 1 the name is clconfig_db_config_v1.sqlite, so raising the version also
     * changes which file is opened.
     */
    private static final String DB_NAME = "clconfig_db_config_v" + DB_VERSION + ".sqlite"; // 数据库名称
    /**
     * volatile makes the double-checked read in getInstance see a fully constructed helper.
     */
    private static volatile ConfigDbHelper instance = null;
    private final static Object lock = new Object();

    /**
     * 获取数据库帮助类的实例
     * <p>
     * 线程安全的
     */
    public static ConfigDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ConfigDbHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private ConfigDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }


    private void createTables(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            // No unique constraint covers group_key and key; ConfigStore deletes before each
            // insert to keep one row per pair.
            db.execSQL(new StringBuilder()
                    .append("CREATE TABLE 'config'")
                    .append(" (")
                    .append("'id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,")
                    .append(" 'group_key' TEXT NOT NULL,")
                    .append(" 'key' TEXT NOT NULL ,")
                    .append(" 'value' TEXT")
                    .append(")").toString());
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
