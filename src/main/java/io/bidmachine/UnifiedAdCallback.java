/*
 * Adapts full-screen unified callbacks to the AdProcessCallback given at construction: closed,
 * finished and load success are each forwarded one to one to the matching process method.
 */
package io.bidmachine;

import androidx.annotation.NonNull;

import io.bidmachine.unified.UnifiedFullscreenAdCallback;

public final class UnifiedAdCallback extends AdObjectImpl.BaseUnifiedAdCallback implements UnifiedFullscreenAdCallback {

    public UnifiedAdCallback(@NonNull AdProcessCallback processCallback) {
        super(processCallback);
    }

    @Override
    public void notifyClosed() {
        processCallback.processClosed();
    }

    @Override
    public void notifyFinished() {
        processCallback.processFinished();
    }

    @Override
    public void notifyLoadSuccess() {
        processCallback.processLoadSuccess();
    }

}
