/*
 * Gson-mapped banner configuration holding version and runTime numbers and a list of BannerAD
 * entries, all of which toString prints on one line.
 */
package com.fendetra.android.model

import com.google.gson.annotations.SerializedName

class BannerADMeta {

    @SerializedName("version")
    var version: Int = 0
    @SerializedName("runTime")
    var runTime: Int = 0
    @SerializedName("banner")
    var banner: List<BannerAD>? = null

    override fun toString(): String {
        return "{version=$version, runTime=$runTime, banner=$banner}"
    }
}
