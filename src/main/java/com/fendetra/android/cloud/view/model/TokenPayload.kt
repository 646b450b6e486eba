package com.fendetra.android.cloud.view.model

import com.google.gson.annotations.SerializedName

/**
 * Gson model that maps the "exp" and "iat" JSON keys to Long fields, both defaulting to 0.
 */
class TokenPayload {
    @SerializedName("exp")
    var expireDate: Long = 0
    @SerializedName("iat")
    var issueDate: Long = 0
}
