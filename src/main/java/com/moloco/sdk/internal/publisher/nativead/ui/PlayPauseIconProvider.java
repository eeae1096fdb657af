/*
 * Re-exposes the same `playPauseIcon` instance built in `PlayPauseIconHolder`. Reading it here
 * first initialises that holder class.
 */
package com.moloco.sdk.internal.publisher.nativead.ui;

public abstract class PlayPauseIconProvider {
    public static final q0.e playPauseIcon;

    static {
        q0.e content = PlayPauseIconHolder.playPauseIcon;
        playPauseIcon = content;
    }
}
