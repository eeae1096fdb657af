/*
 * One class implementing three callback interfaces, with type choosing what each does: execute
 * forwards one AdProcessCallback event, fromBundle restores ad playback state, and get returns an
 * AdRequest factory result or a fixed message. Every method accepts any type and falls to its
 * default for values it does not list.
 */
package app.ads;

import android.os.Bundle;

import com.google.android.exoplayer2.Bundleable;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;

import io.bidmachine.AdProcessCallback;
import io.bidmachine.AdRequest;
import io.bidmachine.Executable;

public final class CallbackDispatcher implements Bundleable.Creator, io.bidmachine.utils.lazy.b_2, Executable {
    /**
     * Shared selector for all three methods; no range is enforced, and unknown values take each
     * switch's default.
     */
    public final int type;
    public CallbackDispatcher(int index) {
        type = index;
    }

    @Override
    public void execute(Object adVisibilityTracker) {
        // Example: type 9 calls processClicked, while types 0 to 5 and 14 and above reach
        // processFinished.
        switch (type) {
            case 6:
                ((AdProcessCallback) adVisibilityTracker).processDestroy();
                return;

            case 7:
                ((AdProcessCallback) adVisibilityTracker).processLoadSuccess();
                return;
            case 8:
                ((AdProcessCallback) adVisibilityTracker).processExpired();
                return;
            case 9:
                ((AdProcessCallback) adVisibilityTracker).processClicked();
                return;
            case 10:
                ((AdProcessCallback) adVisibilityTracker).processVisibilityTrackerImpression();
                return;
            case 11:
                ((AdProcessCallback) adVisibilityTracker).processShown();
                return;
            case 12:
                ((AdProcessCallback) adVisibilityTracker).processClosed();
                return;
            case 13:
                ((AdProcessCallback) adVisibilityTracker).processFillAd();
                return;
            default:
                ((AdProcessCallback) adVisibilityTracker).processFinished();
        }
    }

    @Override
    public Bundleable fromBundle(Bundle bundle) {
        // Type 0 rebuilds a whole AdPlaybackState; any other type rebuilds a single AdGroup from
        // the bundle.
        switch (type){
            case 0:
                return AdPlaybackState.a(bundle);
            default:
                return AdPlaybackState.AdGroup.a(bundle);
        }
    }

    @Override
    public Object get() {
        // Types 2 to 4 return AdRequest factory results, 5 and 15 to 28 fixed messages, and
        // anything else the context color message.
        switch (type){
            case 2:
                return AdRequest.e();
            case 3:
                return AdRequest.c();
            case 4:
                return AdRequest.i();
            case 5:
                return "Request start";
            case 15:
                return "BackgroundSource don't found. Can't create Color";
            case 16:
                return "ColorSource don't found. Can't create context gradient";
            case 17:
                return "ColorSource don't found. Can't parse color";
            case 18:
                return "ColorSource don't found. Can't create Gradient";
            case 19:
                return "ColorSource don't found. Set one of: color, gradient, context_color, context_gradient";
            case 20:
                return "Failed to parse all colors. Check if colors are specified correctly.";
            case 21:
                return "Not all colors were parsed, check if the colors are specified correctly";
            case 22:
                return "BackgroundSource don't found. Can't create Image";
            case 23:
                return "BackgroundSource don't found. Set one of: color, gradient";
            case 24:
                return "ResourceSource don't found. Set one of: html, xml";
            case 25:
                return "ResourceSource don't found. Set one of: base64, url, payload";
            case 26:
                return "BrokenCreativeDetector algorithms is empty";
            case 27:
                return "Not all BrokenCreativeDetector algorithms were applied, check if the algorithms are specified correctly";
            case 28:
                return "PlaceholderSource don't found. Set one of: name, color, gradient";
                // Types 0, 1 and 6 to 14 also land here, since get has no case for them.
                default:
                return "ColorSource don't found. Can't parse context color";
        }
    }
}
