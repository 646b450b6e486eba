/*
 * Treats a value as empty when it is null, a String made only of spaces or control characters, or
 * an empty Map, List or Array. Every other value counts as non-empty.
 */
package com.fendetra.android.util

object ObjectUtils {

    /// 비어 있는 값인지 확인
    fun isEmpty(other: Any?): Boolean {
        if (other == null) return true

        if (other is String) {
            if (other.trim { it <= ' ' }.isEmpty()) return true
        }
        if (other is Map<*, *>) return other.isEmpty()

        if (other is List<*>) return other.isEmpty()

        if (other is Array<*>) return other.isEmpty()

        return false
    }
}
