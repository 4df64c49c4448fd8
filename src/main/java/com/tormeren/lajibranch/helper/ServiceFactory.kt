/*
 * Creates an implementation of the given service interface by delegating straight to
 * ApiClient.create.
 */
package com.tormeren.lajibranch.helper

import com.dratetia.support.api.ApiClient

fun <T> createService(service: Class<T>): T = ApiClient.create(service)
