/*
 * Turns MediaPlayer errors into a RenderError that names the what and extra codes. The error is
 * routed like the exo listener: to the owner once started, or to the session view before start
 * while not completed.
 */
package io.bidmachine.rendering.internal.adform.video.player.media

import android.media.MediaPlayer
import io.bidmachine.rendering.internal.adform.html.AdformHtmlView
import io.bidmachine.rendering.model.RenderError

internal class MediaPlayerErrorListener(
    private val owner: MediaVideoPlayer
) : MediaPlayer.OnErrorListener {

    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        val errorMessage = "MediaPlayer - onError (what - $what, extra - $extra)"
        val renderError = RenderError(errorMessage)

        if (owner.started) {
            owner.reportError(renderError)
        } else if (!owner.completed.get()) {
            owner.session?.let {
                (it.target as AdformHtmlView).onPlayerError(renderError)
            }
        }

        // Returning true marks the error as handled, so MediaPlayer does not go on to call its
        // completion listener.
        return true
    }
}
