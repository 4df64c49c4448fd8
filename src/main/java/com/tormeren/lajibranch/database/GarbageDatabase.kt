/*
 * Read-only lookup over a SQLite word table that maps item names to integer types. open must run
 * before any query: it calls DatabaseInstaller.ensureDatabaseVersion with version 1, then opens
 * garbage.db read-only into the shared db field that every query reuses.
 */
package com.tormeren.lajibranch.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.tormeren.lajibranch.helper.DatabaseInstaller
import com.tormeren.lajibranch.model.DBGarbageModel

object GarbageDatabase {

    /**
     * Set only by open; a query before it throws UninitializedPropertyAccessException.
     */
    private lateinit var db: SQLiteDatabase

    fun open(context: Context) {
        DatabaseInstaller.ensureDatabaseVersion(context, 1)
        val path = context.getDatabasePath("garbage.db")
        db = SQLiteDatabase.openDatabase(path.path, null, SQLiteDatabase.OPEN_READONLY)
    }

    fun queryByType(type: Int): MutableList<DBGarbageModel> {
        val result = mutableListOf<DBGarbageModel>()
        val sql = "SELECT name,type FROM word WHERE type = ?"
        db.rawQuery(sql, arrayOf(type.toString())).use { cursor ->
            while (cursor.moveToNext()) {
                val name = cursor.getString(0)
                val categoryType = cursor.getInt(1)
                result.add(DBGarbageModel(name, categoryType))
            }
        }
        return result
    }

    /**
     * Returns the type of the first row whose name matches exactly, or 0 when none does.
     */
    fun getTypeByName(name: String): Int {
        val sql = "SELECT type FROM word WHERE name = ?"
        db.rawQuery(sql, arrayOf(name)).use { cursor ->
            if (cursor.moveToFirst()) {
                return cursor.getInt(0)
            }
        }
        return 0
    }

    /**
     * Substring search: name is wrapped in % on both sides, and a row whose name equals the query
     * exactly is skipped, so searching battery returns battery case but not battery itself. Any %
     * or _ inside name acts as a LIKE wildcard.
     */
    fun queryByNameLike(name: String): MutableList<DBGarbageModel> {
        val result = mutableListOf<DBGarbageModel>()
        val sql = "SELECT name,type FROM word WHERE name LIKE ?"
        db.rawQuery(sql, arrayOf("%$name%")).use { cursor ->
            while (cursor.moveToNext()) {
                if (name != cursor.getString(0)) {
                    val itemName = cursor.getString(0)
                    val itemType = cursor.getInt(1)
                    result.add(DBGarbageModel(itemName, itemType))
                }
            }
        }
        return result
    }

}
