/*
 * Copies the files behind content Uris into the local cache directory on a background thread, then
 * hands their absolute paths to a callback on the main thread. Each Uri is resolved to its display
 * name, which keys the shared FileCache. An existing cached file is reused; otherwise the stream
 * is copied into a new cache file that is then registered. The cache is created on the first call,
 * and each batch holds its lock while it runs, so batches run one at a time.
 */
package com.dratetia.support.photomaster.cache

import android.app.Application
import android.net.Uri
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import java.io.File

object PhotoMaster {

    private val handler by lazy { Handler(Looper.getMainLooper()) }

    private lateinit var cache: FileCache

    /**
     * Keeps only the last path segment, so "a/b.jpg" becomes "b.jpg". Empty, "." and ".." are
     * rejected because they would name the directory itself or its parent rather than a file.
     */
    private fun cacheFileName(displayName: String): String? {
        val name = File(displayName).name
        return if (name.isEmpty() || name == "." || name == "..") null else name
    }

    /**
     * 将外部 Uri 指向的文件复制到本地缓存目录，完成后在主线程回调缓存文件路径
     */
    fun copyExternalFiles(application: Application, externalFiles: List<Uri>, onComplete: (ArrayList<String>) -> Unit) {
        if (!::cache.isInitialized) {
            cache = FileCache(application)
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute {
            synchronized(cache) {
                val result = ArrayList<String>()
                val resolver = application.contentResolver
                externalFiles.forEach { uri ->
                    val cursor = resolver.query(uri, null, null, null, null)
                    // A missing cursor, an empty result, a result without the name or a rejected
                    // name skips the Uri silently, so the result list may be shorter than the input.
                    val displayName = cursor?.use {
                        if (cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME) >= 0) cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME)) else null
                    }?.let { cacheFileName(it) }
                    if (displayName != null) {
                        // 优先查询缓存
                        val file = cache.get(displayName)
                        if (file != null && file.exists()) {
                            // 直接添加
                            result.add(file.absolutePath)
                        } else {
                            val cacheFile = getCacheFile(application, displayName)
                            // The trailing separator makes the prefix check reject a sibling
                            // directory whose name merely begins with the cache directory's name.
                            val cacheDirPath = getCacheDir(application).canonicalPath + File.separator
                            if (!cacheFile.canonicalPath.startsWith(cacheDirPath)) {
                                return@forEach
                            }
                            try {
                                resolver.openInputStream(uri)?.use { input ->
                                    cacheFile.outputStream().use { output -> input.copyTo(output) }
                                }
                                cache.put(displayName, cacheFile)
                                result.add(cacheFile.absolutePath)
                            } catch (e: Exception) {
                                // 复制失败时跳过该文件
                            }
                        }
                    }
                }
                // The callback fires once per call, after every Uri has been tried, even when no
                // path was collected.
                handler.post { onComplete(result) }
            }
        }
    }
}
