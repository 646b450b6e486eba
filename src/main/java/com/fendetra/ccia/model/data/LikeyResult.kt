/*
 * Adds a decode flag (false by default) and an operation (PASSWORD by default) to result and
 * message.
 */
package com.fendetra.ccia.model.data

data class LikeyResult(val result : Boolean, val msg : String?, val isDecode : Boolean = false, val likeyOperation: LikeyOperation = LikeyOperation.PASSWORD)
