package com.syvinor.shake.internal;

import com.syvinor.shake.internal.domain.models.NetworkRequest;

import java.util.concurrent.Executor;

/**
 * Runnable with two modes: kind 0 processes a NetworkRequest for the tracker, kind 1 hands work to
 * an Executor.
 */
public final class NetworkRequestRunnable implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object request;
    public boolean started;
    
    public NetworkRequestRunnable(final NetworkRequestTracker owner, final NetworkRequest request, final boolean started) {
        this.kind = 0;
        this.owner = owner;
        this.request = request;
        this.started = started;
    }
    
    public NetworkRequestRunnable(final w.A_2 owner, final M.h_2 request) {
        this.kind = 1;
        this.owner = owner;
        this.started = false;
        this.request = request;
    }
    
    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                final NetworkRequestTracker tracker = (NetworkRequestTracker)this.owner;
                // Sanitizing comes first, so both logging and storing see the cleaned request.
                NetworkRequestTracker.getSanitizer(tracker).sanitize((NetworkRequest)this.request);
                if (NetworkRequestTracker.getConfig(tracker).isEnabled()) {
                    NetworkRequestTracker.getLogger(tracker).log((NetworkRequest)this.request);
                }
                // When started is true the request has to pass the filter, and a null result means
                // it is dropped; otherwise it is stored unfiltered.
                if (this.started) {
                    final NetworkRequest filtered = NetworkRequestTracker.getFilter(tracker).filter((NetworkRequest)this.request);
                    if (filtered != null) {
                        NetworkRequestTracker.getStore(tracker).add(filtered);
                    }
                }
                else {
                    NetworkRequestTracker.getStore(tracker).add((NetworkRequest)this.request);
                }
                return;
            }
            default: {
                ((Executor)this.request).execute(new io.sentry.android.ndk.c_2(this, 11));
                return;
            }
        }
    }
}
