/*
 * Four static dispatch methods whose bodies are empty, so calling any of them has no effect and
 * never touches the listener or its other arguments; null arguments are therefore accepted as
 * well.
 */
package app.ads;

import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.upstream.DataSpec;

public abstract class AdsLoaderEvents {
    public static void dispatchStarted(AdsLoader.EventListener eventListener) {
    }

    public static void dispatchLoadError(AdsLoader.EventListener eventListener, AdsMediaSource.AdLoadException adLoadException, DataSpec dataSpec) {
    }

    public static void dispatchStateChanged(AdsLoader.EventListener eventListener, AdPlaybackState adPlaybackState) {
    }

    public static void dispatchEnded(AdsLoader.EventListener eventListener) {
    }
}
