package com.fendetra.android.connection

import com.fendetra.fidota.common.Constants

/**
 * HttpConnection sets either responseMessage or errorMessage, never both, plus the request's
 * operationType.
 */
internal class HttpResult {
    var operationType: Constants.OperationType? = null
    var responseMessage: String? = null
    var errorMessage: String? = null
}
