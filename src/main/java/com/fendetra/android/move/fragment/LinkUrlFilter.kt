package com.fendetra.android.move.fragment

import android.text.util.Linkify

import java.util.regex.Matcher

/**
 *
 * 안내 문구 링크의 URL 변환 필터.
 * 항상 빈 문자열을 반환한다.
 */
object LinkUrlFilter : Linkify.TransformFilter {
    /**
     * The match and url arguments are not used; every match gets the same result.
     */
    override fun transformUrl(match: Matcher, url: String): String {
        return ""
    }
}
