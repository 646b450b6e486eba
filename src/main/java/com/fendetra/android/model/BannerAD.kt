/*
 * Gson-mapped record for one banner: an integer tag plus image, background and link URLs, each
 * null when absent.
 */
package com.fendetra.android.model

import com.google.gson.annotations.SerializedName

class BannerAD {

    @SerializedName("tag")
    var tag: Int = 0
    @SerializedName("imgUrl")
    var imgUrl: String? = null
    @SerializedName("bgUrl")
    var bgUrl: String? = null
    @SerializedName("linkUrl")
    var linkUrl: String? = null
}
