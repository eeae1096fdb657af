/*
 * Forwards playback events from the j0_2 listener interface to the owning ExoVideoPlayer. A play
 * or pause change toggles the player, the ready state starts it, the ended state marks it
 * complete, and each position change reports progress. Errors go to the player once playback has
 * started, or to the session's target view before that. Every other callback is an empty override.
 */
package io.bidmachine.rendering.internal.adform.video.player.exo

import io.bidmachine.media3.common.a0_2
import io.bidmachine.media3.common.a1_2
import io.bidmachine.media3.common.c0_2
import io.bidmachine.media3.common.f0_2
import io.bidmachine.media3.common.g0_2
import io.bidmachine.media3.common.h0
import io.bidmachine.media3.common.i0_2
import io.bidmachine.media3.common.j0_2
import io.bidmachine.media3.common.k0_2
import io.bidmachine.media3.common.text.c_2
import io.bidmachine.media3.common.u0_2
import io.bidmachine.media3.common.w0_2
import io.bidmachine.media3.common.x_2
import io.bidmachine.rendering.internal.adform.html.AdformHtmlView
import io.bidmachine.rendering.model.RenderError

class PlayerEventListener(val player: ExoVideoPlayer) : j0_2 {

    /**
     * Both directions are forwarded, so the player's paused state follows the playing flag on
     * every change.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        if (isPlaying) {
            player.unpause()
        } else {
            player.pause()
        }
    }

    override fun onVolumeChanged(volume: Float) {
        player.onVolumeChanged(volume)
    }

    override fun onPlaybackStateChanged(state: Int) {
        // 3 - ready, 4 - ended
        when (state) {
            3 -> player.start()
            4 -> player.markComplete()
        }
    }

    /**
     * A null message becomes "Unknown error". Routing depends on the player's state: after start
     * the player reports the error itself. Before start, and only while not completed, the error
     * goes to the session target cast to AdformHtmlView. With no session, or once completed, it is
     * dropped.
     */
    override fun h(error: f0_2) {
        val renderError = RenderError(error.message ?: "Unknown error")
        if (player.started) {
            player.reportError(renderError)
        } else if (!player.completed.get()) {
            player.session?.let {
                (it.target as AdformHtmlView).onPlayerError(renderError)
            }
        }
    }

    /**
     * Only the new position's f value is forwarded; the old position and reason are not used.
     */
    override fun b(oldPosition: k0_2, newPosition: k0_2, reason: Int) {
        player.reportProgress(newPosition.f)
    }

    /**
     * These overrides exist only to satisfy the interface. That includes o, which takes the same
     * error type as h but does nothing.
     */
    override fun g(mediaItem: c0_2) = Unit
    override fun k(item: x_2, reason: Int) = Unit
    override fun m(tracks: u0_2) = Unit
    override fun n(parameters: w0_2) = Unit
    override fun o(error: f0_2) = Unit
    override fun f(value: Int) = Unit
    override fun onIsLoadingChanged(isLoading: Boolean) = Unit
    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) = Unit
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) = Unit
    override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) = Unit
    override fun onRepeatModeChanged(repeatMode: Int) = Unit
    override fun onSkipSilenceEnabledChanged(skipSilenceEnabled: Boolean) = Unit
    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) = Unit
    override fun l(c: i0_2) = Unit
    override fun j(cues: c_2) = Unit
    override fun onCues(cues: List<*>) = Unit
    override fun e(videoSize: a1_2) = Unit
    override fun r(audioAttributes: a0_2) = Unit
    override fun s(info: h0) = Unit
    override fun onAudioSessionIdChanged(audioSessionId: Int) = Unit
    override fun c(parameters: g0_2) = Unit
    override fun onRenderedFirstFrame() = Unit
    override fun onSurfaceSizeChanged(width: Int, height: Int) = Unit
}
