/*
 * Holds resumable state for AlnefenNodeClient.queryNode, so a suspended call can be re-entered
 * with this object and the value it resumed with.
 */
package app.data.net;

import app.compat.resources.ContinuationImpl;

import okhttp3.WebSocket;

public final class WebSocketContinuation extends ContinuationImpl {

    public Object subscription;
    public String symbol;
    public Object pending;
    public WebSocket socket;
    public Object result;
    public int label;
    public final AlnefenNodeClient owner;

    public WebSocketContinuation(final AlnefenNodeClient receiver, final ContinuationImpl continuation) {
        super(continuation);
        this.owner = receiver;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        // The sign bit of label is set after storing result, then queryNode runs again with a null
        // first argument and this continuation.
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.queryNode(null,
                this);
    }
}
