/*
 * Handles the loaded image of a static ad. It stores the image on the controller, then resizes and
 * centers the dialog's frame so the image fits the container at its own aspect ratio. It then
 * shows the image and the close button and sends a show event. A completed load with no image, or
 * a dialog that is gone, leaves only the stored result. A failed load records a metric with the
 * campaign id.
 */
package games.my.mrgs.advertising.internal.controllers

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import games.my.mrgs.MRGSLog
import games.my.mrgs.advertising.internal.WindowInsetsListenerAlt
import games.my.mrgs.MRGSMetrics
import games.my.mrgs.utils.ResultCallback
import games.my.mrgs.utils.optional.Optional
import kotlin.math.min

class StaticAdsImageCallback(val controller: StaticAdsController): ResultCallback<Optional<BitmapDrawable>>{

    override fun onResult(result: Optional<Optional<BitmapDrawable>>) {
        if (result.isPresent()) {
            controller.bitmap = result.get()

            val dialog = controller.dialogRef.get()
            if (!controller.bitmap.isPresent() || dialog == null) {
                return
            }

            val width = controller.bitmap.get().bitmap.width.toFloat()
            val height = controller.bitmap.get().bitmap.height.toFloat()
            MRGSLog.d("MRGSAdvertising StaticAdsFragment : w - $width h - $height")

            val wm = dialog.activity!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val displayMetrics = DisplayMetrics()
            wm.defaultDisplay.getMetrics(displayMetrics)
            val rootRect = Rect(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels)
            MRGSLog.d("MRGSAdvertising root rect size: w - " + displayMetrics.widthPixels
                    + " h - " + displayMetrics.heightPixels)


            // Uses the container's measured size, so the container must already be laid out; a
            // size of 0 makes the ratio 0 and gives a 0x0 frame.
            val containerWidth = dialog.container.measuredWidth
            val containerHeight = dialog.container.measuredHeight

            // Fit the image into the container, keeping its aspect ratio
            val ratio: Float

            run {
                val wRatio = containerWidth / width
                val hRatio = containerHeight / height

                ratio = min(wRatio, hRatio)
            }

            // Example: a 1080x1920 container and a 500x400 image give wRatio 2.16 and hRatio 4.8.
            // The ratio is 2.16, so the frame is 1080x864 with a left margin of 0 and a top margin
            // of (1920-864)/2 = 528.
            val reqWidth = (width * ratio).toInt()
            val reqHeight = (height * ratio).toInt()

            val frameParams = FrameLayout.LayoutParams(reqWidth, reqHeight)

            val frameParamsSrc = dialog.frame.layoutParams as FrameLayout.LayoutParams
            frameParams.leftMargin = (containerWidth - reqWidth) / 2
            frameParams.topMargin = (containerHeight - reqHeight) / 2

            // The frame's existing margins are added on top of the centering offsets.
            frameParams.leftMargin += frameParamsSrc.leftMargin
            frameParams.topMargin += frameParamsSrc.topMargin

            // The new params start with zero right and bottom margins, so these end up equal to
            // the frame's old ones.
            frameParams.rightMargin += frameParamsSrc.rightMargin
            frameParams.bottomMargin += frameParamsSrc.bottomMargin

            MRGSLog.d("MRGSAdvertising frameParams : lmargin - ${frameParams.leftMargin} tmargin - ${frameParams.topMargin}")

            dialog.frame.layoutParams = frameParams
            dialog.frame.requestLayout()

            // The insets listener is attached only on API 28 (P) and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val listener = WindowInsetsListenerAlt(dialog)
                dialog.frame.setOnApplyWindowInsetsListener(listener)
            }

            dialog.image.setImageDrawable(controller.bitmap.get())
            dialog.closeButton.visibility = View.VISIBLE

            // The show event is sent only after the image and close button are visible.
            controller.tracker.sendShowEvent(dialog.activity)
        } else
            MRGSMetrics.addMetric(-13, 1, 0, controller.campaign!!.id.toInt())
    }
}
