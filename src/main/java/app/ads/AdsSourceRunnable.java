/*
 * Runnable that defers one AdsMediaSource static call chosen by type: 0 runs AdsMediaSource.c and
 * any other value runs AdsMediaSource.b, both with the source and callback stored at construction.
 */
package app.ads;

import com.google.android.exoplayer2.source.ads.AdsMediaSource;

public final class AdsSourceRunnable implements Runnable {
    public final AdsMediaSource source;

    public final com.google.android.exoplayer2.source.ads.b_2 callback;
    public final int type;

    public AdsSourceRunnable(final AdsMediaSource source, final com.google.android.exoplayer2.source.ads.b_2 callback, int type) {
        this.type = type;
        this.source = source;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.type){
            case 0:
                AdsMediaSource.c(this.source, this.callback);
                return;
            default:
                AdsMediaSource.b(this.source, this.callback);
        }
    }
}
