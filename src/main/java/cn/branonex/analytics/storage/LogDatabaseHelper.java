/*
 * Opens and versions the SQLite database behind the analytics log table, and gives every caller
 * one shared helper per process. getInstance builds that helper lazily from the application
 * context, onCreate builds the full log schema, and onUpgrade migrates version 1 databases.
 * endTransactionSafely is the shared cleanup that LogStore calls in its finally blocks after each
 * beginTransaction.
 */
package cn.branonex.analytics.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LogDatabaseHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "Dratetia_Analytics_Log_2.db";

    /**
     * Volatile so that a thread which skips the lock in getInstance sees a fully built helper once
     * another thread has published it.
     */
    private static volatile LogDatabaseHelper instance;
    private static final Object lock = new Object();


    private LogDatabaseHelper(Context applicationContext) {
        super(applicationContext, DATABASE_NAME, null, DATABASE_VERSION);
    }


    /**
     * Double-checked locking: the outer null test avoids taking the lock on every call, and the
     * inner test stops two threads that both saw null from creating two helpers. The application
     * context is stored so the singleton does not hold on to the caller's context.
     */
    public static LogDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new LogDatabaseHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createLogTable(db);
        createIndexes(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the step from version 1 to 2 is handled; existing rows are deleted before
        // create_uptime is added, so no old row is left without an uptime value.
        if (oldVersion == 1 && newVersion == 2) {
            db.beginTransaction();
            db.delete("log", null, null);
            db.execSQL("ALTER TABLE log ADD COLUMN create_uptime TIMESTAMP;");
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * create_uptime is NOT NULL in this schema, so every insert into log must supply it.
     */
    private void createLogTable(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            db.execSQL("CREATE TABLE log ("
                    + " id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + " create_time TIMESTAMP NOT NULL, "
                    + " os_version VARCHAR NOT NULL, "
                    + " app_version VARCHAR NOT NULL, "
                    + " app_channel VARCHAR NOT NULL, "
                    + " net_work VARCHAR, "
                    + " guid VARCHAR NOT NULL, "
                    + " uid VARCHAR, "
                    + " type INTEGER NOT NULL, "
                    + " pjson VARCHAR, "
                    + " update_time TIMESTAMP, "
                    + " upload_status INTEGER NOT NULL DEFAULT (0), "
                    + " upload_count INTEGER NOT NULL DEFAULT (0), "
                    + " create_uptime TIMESTAMP NOT NULL, "
                    + " new INTEGER NOT NULL DEFAULT (0), "
                    + " new_version INTEGER NOT NULL DEFAULT (0), "
                    + " cold INTEGER NOT NULL DEFAULT (0), "
                    + " login INTEGER NOT NULL DEFAULT (0), "
                    + " sdk_version VARCHAR, "
                    + " event_name VARCHAR, "
                    + " net_system VARCHAR )");
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
        }
    }

    /**
     * Ending a transaction without setTransactionSuccessful rolls its changes back, so a method
     * whose body threw has its partial writes undone here. Any error from ending is printed, not
     * rethrown, and a null database is skipped.
     */
    public static void endTransactionSafely(SQLiteDatabase db) {
        if (db != null) {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void createIndexes(SQLiteDatabase db) {
    }

}
