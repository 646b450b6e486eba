package com.fendetra.android.fido

import android.os.Bundle

/**
 * Fido of Android SDK 의 Result Listener Interface  입니다.
 */
interface FidoListener {

    /**
     * 결과 데이터를 전달받습니다.
     */
    fun receivedData(bundle: Bundle)
}
