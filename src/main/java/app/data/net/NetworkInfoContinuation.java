/*
 * Holds resumable state for NetworkFeedRepository.buildFeeds, so a suspended call can be
 * re-entered with this object carrying its saved values and resume result.
 */
package app.data.net;

import app.compat.resources.ContinuationImpl;

import com.alnefen.livewidget.data.NetworkInfoResponse;

public final class NetworkInfoContinuation extends ContinuationImpl {

    public NetworkInfoResponse networkInfo;
    public String endpoint;
    public int index;
    public Object result;
    public int label;
    public final NetworkFeedRepository owner;

    public NetworkInfoContinuation(final NetworkFeedRepository receiver, final ContinuationImpl continuation) {
        super(continuation);
        this.owner = receiver;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        // The result is saved and the sign bit of label is set before buildFeeds is re-entered
        // with this continuation and three null arguments.
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.buildFeeds(null, null, null,
                this);
    }
}
