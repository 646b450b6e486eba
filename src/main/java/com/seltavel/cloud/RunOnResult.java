/*
 * Adapts four Client handlers that each take a Runnable and a BaseResponse to one Consumer; the
 * tag picks the handler, any tag outside 0 to 2 uses postOnResponse, and every branch casts the
 * value to BaseResponse.
 */
package com.seltavel.cloud;

import com.seltavel.cloud.request.BaseResponse;

import java.util.function.Consumer;

// Passes a response together with a runnable to the Client handler selected by tag.
public final class RunOnResult implements Consumer {

    public final int tag;
    public final Runnable runnable;

    public RunOnResult(Runnable runnable, int tag) {
        this.tag = tag;
        this.runnable = runnable;
    }

    @Override
    public final void accept(Object value) {
        switch (tag) {
            case 0 -> Client.postAfterResponse(runnable, (BaseResponse) value);
            case 1 -> Client.runOnResponse(runnable, (BaseResponse) value);
            case 2 -> Client.postWhenResponded(runnable, (BaseResponse) value);
            default -> Client.postOnResponse(runnable, (BaseResponse) value);
        }
    }
}
