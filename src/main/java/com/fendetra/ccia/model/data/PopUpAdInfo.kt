/*
 * Holds a versioned pop-up ad's confirm, close and background image URLs and link.
 */
package com.fendetra.ccia.model.data

data class PopUpAdInfo(
    val version: Int,
    val confirmImgUrl: String,
    val closeImgUrl : String,
    val backgroundImgUrl: String,
    val linkUrl : String
)
