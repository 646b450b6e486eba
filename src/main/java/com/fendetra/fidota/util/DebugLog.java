/*
 * Writes a message to the Android error log in chunks of at most 4000 characters, adding a line
 * break after each comma within a chunk.
 */
package com.fendetra.fidota.util;

import android.util.Log;

public class DebugLog {

    // 메시지를 4000자 단위로 나눠서 출력
    public static void log(final String tag, final String msg){
        String msg_ream = msg;
        boolean isFull = false;

        // An empty message logs nothing, and a 9000-character message logs as chunks of 4000,
        // 4000, then 1000.
        while (!isFull && (msg_ream.length() > 0)) {

            int lMsgBlockSize = 4000;

            if (msg_ream.length() > lMsgBlockSize) {
                final String lMsgBlock = msg_ream.substring(0, lMsgBlockSize).replace(",", ",\n");
                Log.e(tag, lMsgBlock);
                msg_ream = msg_ream.substring(lMsgBlockSize);
            } else {
                Log.e(tag, msg_ream.replace(",", ",\n"));
                isFull = true;
            }
        }
    }
}
