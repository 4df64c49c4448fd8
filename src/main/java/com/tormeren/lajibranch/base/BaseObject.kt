/*
 * An empty abstract class that AppScopedBase extends; it declares no members.
 */
package com.tormeren.lajibranch.base

abstract class BaseObject
