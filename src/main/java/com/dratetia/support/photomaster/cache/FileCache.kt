/*
 * Keeps an in-memory LRU index of cached files by name and weighs each file by its size in
 * kilobytes against a limit of 50 * 1024 (about 50 MB). Removing an entry deletes its file from
 * disk. On construction it registers every plain file already in the cache directory.
 */
package com.dratetia.support.photomaster.cache

import android.app.Application
import android.util.LruCache
import java.io.File
import java.io.FileFilter

class FileCache(private val application: Application) : LruCache<String, File>(50 * 1024) {

    override fun sizeOf(key: String, value: File): Int {
        return sizeInKb(key, value)
    }

    protected open fun sizeInKb(key: String, value: File): Int {
        // Integer division rounds down, so a file under 1024 bytes weighs 0 and never counts
        // toward the limit.
        return (value.length() / 1024).toInt()
    }

    override fun entryRemoved(evicted: Boolean, key: String, oldValue: File, newValue: File?) {
        deleteEvictedFile(evicted, key, oldValue, newValue)
    }

    protected open fun deleteEvictedFile(evicted: Boolean, key: String, oldValue: File, newValue: File?) {
        // Removing an entry, for eviction or replacement, deletes its file from disk, unless the
        // replacement is the same file.
        if (oldValue != newValue) oldValue.delete()
    }

    init {
        getCacheDir(application).listFiles(FileFilter { it.isFile })?.forEach {
            put(it.name, it)
        }
    }
}
