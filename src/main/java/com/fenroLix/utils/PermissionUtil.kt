/*
 * Checks runtime permissions: whether a context already holds all of a list, and whether a
 * permission answer granted all.
 */
package com.fenroLix.utils

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object PermissionUtil {

    /**
     * A null context gives false, and an empty array gives true, because all() holds on nothing.
     */
    fun hasPermissions(context: Context?, permissions: Array<String>): Boolean =
        context != null && permissions.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }

    /** True when every permission asked for was granted. */
    fun verifyPermissions(grantResults: IntArray): Boolean =
        grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
}
