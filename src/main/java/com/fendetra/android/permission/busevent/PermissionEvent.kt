/*
 * Carries a permission outcome and the names of denied permissions, which may be null.
 */
package com.fendetra.android.permission.busevent

import java.util.ArrayList

class PermissionEvent(
    var permission: Boolean,
    var deniedPermissions: ArrayList<String>?
) {
    fun hasPermission() : Boolean {
        return permission
    }
}
