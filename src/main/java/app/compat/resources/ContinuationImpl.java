/*
 * Passes completion straight to the Kotlin runtime's ContinuationImpl, which resumes it when the
 * subclass's state machine finishes; this class adds no behaviour of its own.
 */
package app.compat.resources;

import kotlin.coroutines.Continuation;

/**
 * Base of the hand-written suspend state machines (NetworkInfoContinuation, WebSocketContinuation):
 * Kotlin's own ContinuationImpl, under a name Kotlin callers can see.
 */
public abstract class ContinuationImpl extends kotlin.coroutines.jvm.internal.ContinuationImpl {

    public ContinuationImpl(Continuation<Object> completion) {
        super(completion);
    }
}
