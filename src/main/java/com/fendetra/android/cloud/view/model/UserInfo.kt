package com.fendetra.android.cloud.view.model

/**
 * Mutable holder of nullable user fields, all starting as null.
 */
class UserInfo {
    var userId: String? = null
    var userName: String? = null
    var userEmail: String? = null
    var password: String? = null
}
