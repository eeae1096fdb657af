/*
 * Mutable per-period record for an AdsMediaSource: the owning source and period id are fixed at
 * construction, while mediaSource, timeline and adTagUri start null until assigned, and
 * pendingCallbacks starts empty.
 */
package app.ads;

import android.net.Uri;

import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;

import java.util.ArrayList;

public final class AdsMediaPeriodHolder {
    public MediaSource mediaSource;
    public Timeline timeline;
    public final MediaSource.MediaPeriodId periodId;
    public final AdsMediaSource adsMediaSource;
    public Uri adTagUri;
    public final ArrayList pendingCallbacks;

    public AdsMediaPeriodHolder(AdsMediaSource adsMediaSource, MediaSource.MediaPeriodId mediaPeriodId) {
        this.adsMediaSource = adsMediaSource;
        this.periodId = mediaPeriodId;
        this.pendingCallbacks = new ArrayList();
    }
}
