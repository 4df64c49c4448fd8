/*
 * Empty marker type; PermissionManager keeps one in a field that reset clears.
 */
package com.dratetia.support.permission.a;

public interface PermissionMarker {
}
