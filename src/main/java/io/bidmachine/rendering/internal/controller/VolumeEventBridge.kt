/*
 * Forwards mute and unmute events to the event callback as OnMute and OnUnMute animation triggers,
 * passing the volume along, which may be null. Pause and resume requests go to the controller's
 * playback controller and are ignored while it is null.
 */
package io.bidmachine.rendering.internal.controller

import events.EventCallback
import io.bidmachine.rendering.internal.BaseEventListener
import io.bidmachine.rendering.model.AnimationTrigger

class VolumeEventBridge(
    val controller: AdController2,
    eventCallback: EventCallback,
) : BaseEventListener(eventCallback) {

    override fun onMuted(volume: Int?) {
        eventCallback.dispatch(AnimationTrigger.OnMute, volume)
    }

    override fun onUnmuted(volume: Int?) {
        eventCallback.dispatch(AnimationTrigger.OnUnMute, volume)
    }

    override fun pausePlayback() {
        controller.playbackController?.pause()
    }

    override fun resumePlayback() {
        controller.playbackController?.resume()
    }

    /**
     * The event name is cast to String, so a value of another type throws.
     */
    override fun getEventName(): String = eventCallback.eventName as String
}
