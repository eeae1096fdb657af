/*
 * Holds `playPauseIcon`, created once at class load by `k_2.k` from `PlayPauseIconContent.content`
 * with a fixed integer key and false.
 */
package com.moloco.sdk.internal.publisher.nativead.ui;

import com.facebook.appevents.k_2;

public abstract class PlayPauseIconHolder {
    public static final q0.e playPauseIcon;

    static {
        playPauseIcon = k_2.k(1019496058, PlayPauseIconContent.content, false);
    }
}
