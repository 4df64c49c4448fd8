package com.dratetia.support.compat.file

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File

class FileProviderHelper private constructor() {

    /**
     * Points the intent at the file: a FileProvider uri with read (and, if writable, write) permission from
     * API 24, where file uris may not leave the app; a file uri below it.
     */
    fun setIntentDataAndType(context: Context, file: File, intent: Intent, type: String, writable: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus ".fileprovider"; getUriForFile throws
            // IllegalArgumentException for a file outside the provider's configured paths.
            val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
            intent.setDataAndType(uri, type)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            if (writable) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            }
        } else {
            intent.setDataAndType(Uri.fromFile(file), type)
        }
    }

    companion object {
        /**
         * Lets Java callers read FileProviderHelper.instance as a field; the private constructor
         * keeps this the only instance.
         */
        @JvmField
        val instance = FileProviderHelper()
    }
}
