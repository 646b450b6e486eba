/*
 * Gson-mapped popup description holding confirm, close and background image URLs, a link URL and a
 * version number; fields missing from the JSON stay null or 0.
 */
package com.fendetra.android.model

import com.google.gson.annotations.SerializedName

class PopupADMeta {

    @SerializedName("confirmImgUrl")
    var confirmImgUrl: String? = null
    @SerializedName("closeImgUrl")
    var closeImgUrl: String? = null
    @SerializedName("backgroundImgUrl")
    var backgroundImgUrl: String? = null
    @SerializedName("linkUrl")
    var linkUrl: String? = null
    @SerializedName("version")
    var version: Int = 0

    /**
     * Each string field is wrapped in quotes, so a missing URL prints as 'null'.
     */
    override fun toString(): String {
        return "PopupADMeta{" +
                "confirmImgUrl='" + confirmImgUrl + '\'' +
                ", closeImgUrl='" + closeImgUrl + '\'' +
                ", backgroundImgUrl='" + backgroundImgUrl + '\'' +
                ", linkUrl='" + linkUrl + '\'' +
                ", version=" + version +
                '}'
    }
}
