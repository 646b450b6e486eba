/*
 * Pairs a success flag with a message that may be null.
 */
package com.fendetra.ccia.model.data

data class HttpResult(val result : Boolean, val msg : String?)
