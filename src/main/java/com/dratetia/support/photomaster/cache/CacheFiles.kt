package com.dratetia.support.photomaster.cache

import android.app.Application
import java.io.File

/**
 * The folder of the copied external files, <cache>/PhotoMaster/external, made if missing.
 */
fun getCacheDir(application: Application): File = FileStorage.newExternalFile(application)

/**
 * A file of that name in the folder above.
 */
fun getCacheFile(application: Application, name: String): File = FileStorage.newExternalFile(application, name)
