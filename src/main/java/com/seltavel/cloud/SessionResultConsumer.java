/*
 * Once a UserSession is available, starts one of three Client requests with it and the two stored
 * consumers.
 */
package com.seltavel.cloud;

import java.util.function.Consumer;

/**
 * Passes a {@link UserSession} and two {@link java.util.function.Consumer consumers} to the
 * {@link Client} handler chosen by {@code selector}.
 */
public final class SessionResultConsumer implements Consumer<UserSession> {
    public final int selector;
    public final Consumer mConsumer;
    public final Consumer mSecondConsumer;

    public SessionResultConsumer(Consumer consumer, Consumer secondConsumer, int selector) {
        this.selector = selector;
        mConsumer = consumer;
        mSecondConsumer = secondConsumer;
    }

    @Override
    public final void accept(UserSession session) {
        // 0 requests certificate history, 1 user history and any other value the secure setting;
        // the consumers are passed in constructor order.
        switch (selector) {
            case 0:
                Client.requestCertificateHistory(mConsumer, mSecondConsumer, session);
                return;
            case 1:
                Client.requestUserHistory(mConsumer, mSecondConsumer, session);
                return;
            default:
                Client.requestSecureSetting(mConsumer, mSecondConsumer, session);
                return;
        }
    }
}
