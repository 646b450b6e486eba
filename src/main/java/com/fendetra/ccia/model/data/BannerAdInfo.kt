/*
 * Holds one banner's integer tag plus image, background and link URL strings.
 */
package com.fendetra.ccia.model.data

data class BannerAdInfo(
    val tag : Int,
    val imgUrl : String,
    val bgUrl : String,
    val linkUrl : String
)
