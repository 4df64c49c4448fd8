/*
 * Abstract base that keeps an Application in a private property, which only this class can read.
 */
package com.tormeren.lajibranch.base

import android.app.Application

abstract class AppScopedBase(private val application: Application) : BaseObject()
