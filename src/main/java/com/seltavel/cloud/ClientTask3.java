/*
 * Wraps one of five Client session proof steps as a Runnable so it can be posted or scheduled.
 * Session, transaction and callback are captured at construction, so running the same instance
 * again repeats the step with the same objects.
 */
package com.seltavel.cloud;

import java.util.function.Consumer;

// Runs the Client operation selected by tag.
public final class ClientTask3 implements Runnable {

    public final int tag;
    public final UserSession session;
    public final ProofTransactionImpl transaction;
    public final Consumer callback;

    public ClientTask3(UserSession session, ProofTransactionImpl transaction, Consumer callback, int tag) {
        this.tag = tag;
        this.session = session;
        this.transaction = transaction;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Tags 0 to 3 pick named steps, and every other value, negatives included, picks
        // repollSessionProof.
        switch (tag) {
            case 0 -> Client.retrySessionProof(session, transaction, callback);
            case 1 -> Client.recheckSessionProof(session, transaction, callback);
            case 2 -> Client.continueSessionProof(session, transaction, callback);
            case 3 -> Client.resumeSessionProof(session, transaction, callback);
            default -> Client.repollSessionProof(session, transaction, callback);
        }
    }
}
