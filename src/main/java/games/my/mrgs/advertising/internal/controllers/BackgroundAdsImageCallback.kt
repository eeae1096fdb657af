/*
 * Handles the result of loading a video ad's background image: stores it on the controller and
 * shows it in the controller's view when one is present; a failed load records a metric with the
 * campaign id.
 */
package games.my.mrgs.advertising.internal.controllers

import android.graphics.drawable.BitmapDrawable
import games.my.mrgs.MRGSMetrics
import games.my.mrgs.utils.ResultCallback
import games.my.mrgs.utils.optional.Optional

class BackgroundAdsImageCallback(val controller: VideoAdsController): ResultCallback<Optional<BitmapDrawable>>{
    override fun onResult(result: Optional<Optional<BitmapDrawable>>) {
        // The outer Optional says whether the load completed; the inner one can still be empty, so
        // it is checked again before drawing.
        if (result.isPresent()) {
            controller.bitmap = result.get()

            // viewRef.get() may return null, in which case only the stored bitmap is kept.
            controller.viewRef.get()?.let {
                if (controller.bitmap.isPresent()) {
                    it.imageView.setImageDrawable(controller.bitmap.get())
                }
            }
        } else
            MRGSMetrics.addMetric(-13, 1, 0, controller.campaign!!.id.toInt())
    }
}
