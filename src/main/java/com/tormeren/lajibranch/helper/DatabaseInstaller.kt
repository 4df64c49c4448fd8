/*
 * Replaces the app's database file with the bundled garbage.db asset when the version stored in
 * AppPrefs is below the expected one. The new version is recorded only after a successful copy, so
 * a failed copy is tried again on the next call.
 */
package com.tormeren.lajibranch.helper

import android.content.Context
import com.tormeren.lajibranch.prefs.AppPrefs
import java.io.BufferedInputStream
import java.io.FileOutputStream

object DatabaseInstaller {

    fun ensureDatabaseVersion(context: Context, expectedVersion: Int) {
        if (AppPrefs.dbVersion >= expectedVersion) {
            return
        }
        if (copyDatabase(context)) {
            AppPrefs.dbVersion = expectedVersion
        }
    }

    private fun copyDatabase(context: Context): Boolean {
        return try {
            val dbFile = context.getDatabasePath("garbage.db")
            // If an old file exists and cannot be deleted, the copy is abandoned and the stored
            // version stays unchanged.
            if (dbFile.exists() && !dbFile.delete()) {
                false
            } else {
                // Before the first database is opened, the folder may not exist yet.
                dbFile.parentFile?.mkdirs()
                BufferedInputStream(context.assets.open("garbage.db")).use { input ->
                    FileOutputStream(dbFile).use { output ->
                        input.copyTo(output)
                    }
                }
                true
            }
        } catch (e: Exception) {
            false
        }
    }
}
