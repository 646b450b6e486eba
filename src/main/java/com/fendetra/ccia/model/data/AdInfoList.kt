/*
 * Holds a versioned list of banner ad entries with a run time value.
 */
package com.fendetra.ccia.model.data

data class AdInfoList(
    val version: Int,
    val runTime: Long,
    val banner: List<BannerAdInfo>
)
