/*
 * Shows one advertising campaign full screen, either as a static image or as a video with the
 * image preloaded and hidden, and reports how it ended. onCreate parses the campaign from the
 * "campaign" extra, picks a layout and sizes the content to the display through
 * positionViewInCenterOfRootView. The close and mute buttons are then placed from the content's
 * layout margins, so the content must be positioned first. The close button, back press, image
 * click and onStop all end through finishWithCallback, which restores volume, broadcasts the
 * result locally and finishes.
 */
package games.my.mrgs.advertising.internal

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.media.AudioManager
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Surface
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.VideoView

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.sellevan.steamcity.android.R

import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGSMetrics
import games.my.mrgs.advertising.internal.history.AdvertHistoryManager
import games.my.mrgs.advertising.internal.requests.CampaignRequest
import games.my.mrgs.internal.MRGSTransferManager
import games.my.mrgs.internal.utils.DeviceIdentifierUtils
import games.my.mrgs.utils.BitmapUtils
import games.my.mrgs.utils.MRGSJson
import games.my.mrgs.utils.MRGSStringUtils

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException

class MRGSAdvertisingActivity : Activity() {

    /**
     * Stays null in image mode; onPause, onResume and onConfigurationChanged use that null to skip
     * video handling.
     */
    @JvmField var videoView: VideoView? = null
    @JvmField var imageView: ImageView? = null
    /**
     * Saved in onPause and restored in onResume; 0 means the seek is skipped and playback starts
     * from the beginning.
     */
    var playbackPosition: Int = 0
    @JvmField var closeButton: ImageButton? = null
    @JvmField var muteButton: ImageButton? = null
    /**
     * True only in video mode; feeds the broadcast's skipped flag and the clicked argument of the
     * request sent when finishing.
     */
    @JvmField var videoShown = false

    /**
     * Assigned in onCreate only after the campaign extra is found; the early-return path leaves it
     * unset.
     */
    lateinit var campaign: MRGSAdvertisingCampaign
    /**
     * Guards sendCampaignRequest so at most one request is sent per activity instance.
     */
    var requestSent: Boolean = false

    /**
     * Intrinsic pixel sizes of the video frame and the image; kept so onConfigurationChanged can
     * lay the content out again.
     */
    var videoRect: Rect? = null
    var imageRect: Rect? = null

    @JvmField var audioManager: AudioManager? = null

    var clickUrl: String? = null
    var countdownSeconds: Int = 0
    var countDownTimer: CountDownTimer? = null
    /**
     * Music stream volume captured when the video screen is built; restoreVolume writes it back.
     */
    @JvmField var savedVolume: Int = 0
    @JvmField var paused: Boolean = false
    /**
     * Absolute wall-clock time; a 15-second campaign duration gives now plus 15000 ms.
     */
    @JvmField var endTimeMillis: Long = 0
    var payload: String? = null

    var videoMode: Boolean = false
    var imageMissing: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window feature must be requested before setContentView, which happens later in this
        // method.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // On every API except 26 the orientation is locked to the current physical one; API 26
        // instead relays out in onConfigurationChanged.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            // fix portrait/landscape issue
            val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val config = resources.configuration
            val rotation = wm.defaultDisplay.rotation
            // Search for the natural position of the device
            if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
                        config.orientation == Configuration.ORIENTATION_LANDSCAPE ||
                            (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
                            config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
                when (rotation) {
                    Surface.ROTATION_0 ->
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    Surface.ROTATION_90 ->
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                    Surface.ROTATION_180 ->
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                    Surface.ROTATION_270 ->
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    else -> {
                    }
                }
            } else {
                // Natural-portrait devices: rotation 0 is portrait and rotation 90 is landscape.
                when (rotation) {
                    Surface.ROTATION_0 ->
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    Surface.ROTATION_90 ->
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    Surface.ROTATION_180 ->
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                    Surface.ROTATION_270 ->
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                    else -> {
                    }
                }
            }
        }
        val intent = intent
        val campaignString = intent.getStringExtra("campaign")
        // Without a campaign there is nothing to show, so the activity finishes without any
        // broadcast.
        if (campaignString == null) {
            MRGSLog.vp("MRGSAdvertisingActivity can not extract campaign")
            finish()
            return
        }
        val bundle = MRGSJson.mapWithString(campaignString)
        campaign = MRGSAdvertisingCampaign.fromMap(bundle)
        payload = intent.getStringExtra("payload")
        clickUrl = campaign.url
        countdownSeconds = campaign.countdown
        val durationSeconds = campaign.duration
        endTimeMillis = System.currentTimeMillis() + durationSeconds * 1000
        requestSent = false
        val fullscreen = intent.getBooleanExtra("fullscreen", false)
        // The immersive flags hide both the status bar and the navigation bar while the ad is
        // shown.
        if (fullscreen) {
            val decorView = window.decorView
            val uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE
            decorView.systemUiVisibility = uiOptions
        }
        val imagePath = AdvertisingUtils.getImageFullPath(campaign, AdvertisingUtils.getPiligrimDir(this))
        // A null image path marks the image as missing, so video mode skips preloading it.
        imageMissing = imagePath == null
        videoMode = intent.getBooleanExtra("video", false)
        if (videoMode) {
            videoShown = true
            val videoPath = AdvertisingUtils.getArchiveFullPath(campaign, AdvertisingUtils.getPiligrimDir(this))
            MRGSLog.vp("MRGSAdvertising show video campaign id: ${campaign.id} content at path: $imagePath video path: $videoPath")
            setContentView(R.layout.video_activity)
            audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // The volume is read before anything can mute it, so restoreVolume can put back the
            // user's level.
            savedVolume = audioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC)
            videoView = findViewById(R.id.video)
            muteButton = findViewById(R.id.mute_button)
            val drawable = VectorDrawableCompat.create(resources, R.drawable.ic_banner_sound_on, null)
            muteButton!!.setImageDrawable(drawable)
            videoView!!.setVideoPath(videoPath)
            playbackPosition = 0
            videoView!!.setOnTouchListener(ActivitySkipTouchListener(this))
            videoView!!.setOnCompletionListener(ActivityCompletionListener(this))
            videoView!!.setOnPreparedListener(ActivityPreparedListener(this))
            muteButton!!.setOnClickListener(ActivityMuteClickListener(this))
            // The interval equals the whole span, so the timer acts as a single delay: a countdown
            // of 5 gives 5000 ms.
            if (countdownSeconds > 0) {
                val millisInFuture = (countdownSeconds * 1000).toLong()
                val countDownInterval = millisInFuture
                countDownTimer = ActivityFinishTimer(this, millisInFuture, countDownInterval).start()
            }
            // The first frame gives the video's intrinsic size. Any failure is swallowed and
            // leaves videoRect null, and the retriever is released even when setDataSource throws.
            try {
                val retriever = MediaMetadataRetriever()
                try {
                    retriever.setDataSource(videoPath)
                    val bitmap = retriever.frameAtTime
                    if (bitmap != null) {
                        videoRect = Rect(0, 0, bitmap.width, bitmap.height)
                    }
                } finally {
                    retriever.release()
                }
            } catch (ex : Throwable) {}
            // Without a size the video cannot be laid out, so the ad ends at once as neither
            // clicked nor uncompleted.
            if (videoRect != null){
                positionViewInCenterOfRootView(videoView!!, videoRect!!.width().toFloat(), videoRect!!.height().toFloat())
                positionMuteButton(videoView!!, muteButton!!)
            } else {
                finishWithCallback(clicked = false, uncompleted = false)
            }
            //preload the image, kept hidden while the video is shown
            if (!imageMissing) {
                loadImage(imagePath)
                if (imageView != null) {
                    imageView!!.visibility = View.GONE
                }
            }
        } else {
            MRGSLog.vp("MRGSAdvertising show static campaign id: ${campaign.id} content at path: $imagePath")
            setContentView(R.layout.image_activity)
            loadImage(imagePath)
        }
        //set cross buttons
        closeButton = findViewById(R.id.close_button)
        val closeButtonDrawable = VectorDrawableCompat.create(resources, R.drawable.ic_banner_close, null)
        closeButton!!.setImageDrawable(closeButtonDrawable)
        closeButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finishWithCallback(clicked = false, uncompleted = false);
            }
        })
        if (videoMode) {
            // Positioned against the video while hidden, so its layout params are ready whenever
            // it is made visible.
            positionCloseButton(videoView!!, closeButton!!)
            //hide close button
            closeButton!!.visibility = View.GONE
        } else {
            // In image mode imageView was assigned by loadImage above.
            positionCloseButton(imageView!!, closeButton!!)
        }
    }

    override fun onBackPressed() {
        //only allow back press while the close button is visible
        if (closeButton!!.visibility == View.VISIBLE) {
            finishWithCallback(clicked = false, uncompleted = false)
        }
    }

    private fun loadImage(imagePath: String?) {
        // Clicking the image ends the ad as clicked, which opens the campaign URL in
        // finishWithCallback.
        imageView = findViewById(com.appsflyer.R.id.image)
        imageView!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finishWithCallback(clicked = true, uncompleted = false)
            }
        })

        var bitmap: Bitmap?
        imageRect =
            try {
                if (imagePath != null && File(imagePath).exists()) {
                    val options = BitmapFactory.Options()
                    options.inJustDecodeBounds = true
                    BitmapFactory.decodeFile(imagePath, options)
                    Rect(0, 0, options.outWidth, options.outHeight)
                } else {
                    Rect(0, 0, 0, 0)
                }
            } catch (ignored: Throwable) {
                Rect(0, 0, 0, 0)
            }

        // An empty rect means the image could not be measured, so a metric is recorded and no
        // bitmap is loaded.
        if (imageRect!!.width() > 0 && imageRect!!.height() > 0) {
            // imageFrame is the on-screen size the image will be drawn at, used as the target for
            // scaling.
            val imageFrame =
                positionViewInCenterOfRootView(imageView!!, imageRect!!.width().toFloat(), imageRect!!.height().toFloat())
            val with = imageFrame.width()
            val height = imageFrame.height()
            val maxSize = Runtime.getRuntime().maxMemory()
            try {
                val sampleSize = BitmapUtils.calculateScale(imageRect!!.width(), imageRect!!.height(), with, height)
                // A full-resolution decode followed by scaling is used only when the heap limit is
                // at least 68000000 bytes and the sample size is below 2. Otherwise the decoder
                // subsamples directly to save memory.
                if (maxSize >= 68000000 && sampleSize < 2) {
                    bitmap = try {
                        if (imagePath != null && File(imagePath).exists()) {
                            val f: File? = File(imagePath)
                            BufferedInputStream(FileInputStream(f)).use { BitmapFactory.decodeStream(it) }
                        } else {
                            if (imagePath != null) {
                                MRGSLog.error("MRGSAdvertising can not open bitmap file. File is not exists")
                            }
                            null
                        }
                    } catch (ex: FileNotFoundException) {
                        ex.printStackTrace()
                        null
                    }
                    if (bitmap != null) {
                        // scaleBitmap returns an optional; an empty result becomes null and leaves
                        // the image view blank.
                        bitmap = BitmapUtils.scaleBitmap(bitmap!!, imageFrame.width(), imageFrame.height(), false).orElse(null)
                    }
                } else {
                    try {
                        if (imagePath != null && File(imagePath).exists()) {
                            val options = BitmapFactory.Options()
                            options.inJustDecodeBounds = false
                            // For example, a sample size of 2 keeps every second pixel in each
                            // dimension, a quarter of the pixels.
                            options.inSampleSize = sampleSize.toInt()
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                // inPurgeable is only set below Lollipop.
                                options.inPurgeable = true
                            }
                            bitmap = BitmapFactory.decodeFile(imagePath, options)
                        } else {
                            bitmap = null
                        }
                    } catch (e: Throwable) {
                        bitmap = null
                    }

                }
                if (bitmap != null) {
                    val resources = resources
                    val roundedBitmap: RoundedBitmapDrawable = RoundedBitmapDrawableFactory.create(resources, bitmap)
                    // The corner radius is 10 dp in pixels: at density 3.0 this is 30 px.
                    roundedBitmap.setCornerRadius(10f * resources.displayMetrics.density * 1.0f)
                    imageView!!.setImageDrawable(roundedBitmap)
                    // For a static ad, displaying the bitmap counts as the impression; in video
                    // mode the request waits for finishWithCallback.
                    if (!videoMode) {
                        sendCampaignRequest(clicked = false)
                    }
                }
            } catch (e: OutOfMemoryError) {
                System.gc()
                MRGSMetrics.addMetric(-13, 1, 0, campaign.id.toInt())
            }

        } else {
            MRGSMetrics.addMetric(-13, 1, 0, campaign.id.toInt())
            MRGSLog.error("MRGSAdvertising: bitmap is null!!! " + imagePath)
        }
    }

    override fun onPause() {
        super.onPause()
        if (videoView != null) {
            // The position must be read before pause so onResume can seek back to it.
            playbackPosition = videoView!!.currentPosition
            videoView!!.pause()
        }
    }

    override fun onResume() {
        super.onResume()
        if (videoView != null) {
            if (playbackPosition != 0) {
                videoView!!.seekTo(playbackPosition)
            }
            // Also runs on the first resume after onCreate, which is what starts the video.
            videoView!!.start()
        }
    }

    override fun onStop() {
        intent = Intent()
        // Leaving without finishing, for example to another app, ends the ad as uncompleted. The
        // isFinishing check avoids a second broadcast after finishWithCallback has already called
        // finish.
        if (!isFinishing) {
            finishWithCallback(clicked = false, uncompleted = true)
        }
        super.onStop()
    }

    override fun onDestroy() {
        if (countDownTimer != null) {
            // Cancelling stops the countdown timer from firing after the activity is gone.
            countDownTimer!!.cancel()
        }
        super.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only API 26 keeps running through rotations, since other levels locked the orientation
        // in onCreate.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (videoView != null) {
                // The content is re-centred first because the buttons are placed from its new
                // layout margins.
                positionViewInCenterOfRootView(videoView!!, videoRect!!.width().toFloat(), videoRect!!.height().toFloat())
                positionMuteButton(videoView!!, muteButton!!)
                //check if close button visible
                if (videoView!!.visibility == View.VISIBLE) positionCloseButton(videoView!!, closeButton!!)
            }
            if (imageView != null) {
                positionViewInCenterOfRootView(imageView!!, imageRect!!.width().toFloat(), imageRect!!.height().toFloat())
                //check if close button visible
                if (imageView!!.visibility == View.VISIBLE) positionCloseButton(imageView!!, closeButton!!)
            }
        }
    }

    /**
     * Called from finishWithCallback in both modes. In image mode audioManager is null, so only
     * the flag and icon are reset. Flag 0 sets the volume without showing system UI.
     */
    fun restoreVolume() {
        paused = false
        if (muteButton != null) {
            val drawable = VectorDrawableCompat.create(resources, R.drawable.ic_banner_sound_on, null)
            muteButton!!.setImageDrawable(drawable)
        }
        if (audioManager != null) {
            //restore sound
            audioManager!!.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0)
        }
    }

    /**
     * Scales the content to fit the display less 30 dp on each side, keeping its aspect ratio, and
     * centres it with margins. For example, on a 1080x1920 display at density 3 the box is
     * 900x1740. A 600x400 image gets ratio min(1.5, 4.35) = 1.5, so it becomes 900x600 with
     * margins of 90 left and 660 top. Returns the scaled size.
     */
    private fun positionViewInCenterOfRootView(view: View, w: Float, h: Float): Rect {
        MRGSLog.d("MRGSAdvertising positionViewInCenterOfRootView : w - $w h - $h")
        val viewRect: Rect
        val root = findViewById<FrameLayout>(R.id.root_layout)

        val display = (getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val displayMetrics = DisplayMetrics()
        display.getMetrics(displayMetrics)
        val rootRect = Rect(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels)
        MRGSLog.d("MRGSAdvertising root rect size: w - ${displayMetrics.widthPixels} h - ${displayMetrics.heightPixels}")
        val scale = resources.displayMetrics.density
        val margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, resources.displayMetrics)
        val densityDpi = resources.displayMetrics.densityDpi
        //leave 30dp on each side
        val maxWidth = (rootRect.right - rootRect.left) - 60 * scale
        val maxHeight = (rootRect.bottom - rootRect.top) - 60 * scale
        val ratio = Math.min(maxWidth / w, maxHeight / h)
        viewRect = Rect(0, 0, (w * ratio).toInt(), (h * ratio).toInt())
        val frameParams = FrameLayout.LayoutParams((w * ratio).toInt(), (h * ratio).toInt())
        frameParams.leftMargin = (rootRect.right - (w * ratio).toInt()) / 2
        frameParams.topMargin = (rootRect.bottom - (h * ratio).toInt()) / 2
        MRGSLog.d("MRGSAdvertising frameParams : lmargin - ${frameParams.leftMargin} tmargin - ${frameParams.topMargin}")
        view.layoutParams = frameParams
        // offset by display cutout insets
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On API 28 and up, display-cutout safe insets are added to the margins once, through
            // applyCutoutInsets.
            view.setOnApplyWindowInsetsListener { _: View, windowInsets: WindowInsets ->
                applyCutoutInsets(this@MRGSAdvertisingActivity, view, windowInsets)
                return@setOnApplyWindowInsetsListener windowInsets
            }
        }
        return viewRect
    }

    /**
     * Places a 30 dp square just above and to the left of the video's top-left corner. At density
     * 3 this is 90 px, so a video at margins 90 and 660 puts the button at 0 and 570.
     */
    private fun positionMuteButton(view: VideoView, button: ImageButton) {
        val viewFrame = view.layoutParams as FrameLayout.LayoutParams
        val scale = resources.displayMetrics.density
        val cw = (30 * scale).toInt()
        val frameParams = FrameLayout.LayoutParams(cw, cw)
        frameParams.leftMargin = viewFrame.leftMargin - cw
        frameParams.topMargin = viewFrame.topMargin - cw
        // The base margins are captured so that repeated inset dispatches add the cutout once to
        // the original values instead of accumulating.
        val baseLeftMargin = frameParams.leftMargin
        val baseTopMargin = frameParams.topMargin

        // offset by display cutout insets
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The listener edits the same params object that is assigned to the button below.
            button.setOnApplyWindowInsetsListener { _: View, windowInsets: WindowInsets ->
                val displayCutout = windowInsets.displayCutout
                if (displayCutout != null) {
                    //apply left and top safe insets to mute button
                    frameParams.setMargins(//apply left and top inset
                        baseLeftMargin + displayCutout.safeInsetLeft,
                        baseTopMargin + displayCutout.safeInsetTop,
                        frameParams.rightMargin,
                        frameParams.bottomMargin
                    )
                }
                windowInsets
            }
        }
        button.layoutParams = frameParams
    }

    /**
     * Places a 30 dp square just past the content's right edge and above its top. For the 900 px
     * wide example at left margin 90, its left margin is 990 and its top is 660 - 90 = 570.
     */
    fun positionCloseButton(view: View, button: ImageButton) {
        val viewFrame = view.layoutParams as FrameLayout.LayoutParams
        val scale = resources.displayMetrics.density
        val cw = (30 * scale).toInt()
        val frameParams = FrameLayout.LayoutParams(cw, cw)
        frameParams.leftMargin = viewFrame.leftMargin + viewFrame.width
        frameParams.topMargin = viewFrame.topMargin - cw
        val baseTopMargin = frameParams.topMargin

        // offset by display cutout insets
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Only the top safe inset is added, from the captured base, so repeated dispatches do
            // not stack.
            button.setOnApplyWindowInsetsListener { _: View, windowInsets: WindowInsets ->
                val displayCutout = windowInsets.displayCutout
                if (displayCutout != null) {
                    //apply top safe inset to close button
                    frameParams.setMargins(//apply top inset
                        frameParams.leftMargin,
                        baseTopMargin + displayCutout.safeInsetTop,
                        frameParams.rightMargin,
                        frameParams.bottomMargin)
                }
                windowInsets
            }
        }
        MRGSLog.d("MRGSAdvertising buttonParasm : lmargin - ${frameParams.leftMargin} tmargin - ${frameParams.topMargin}")
        button.layoutParams = frameParams
    }

    /**
     * Sends the campaign request at most once and records the campaign as shown in history. A
     * missing user agent falls back to an empty string.
     */
    fun sendCampaignRequest(clicked: Boolean) {
        if (!requestSent) {
            requestSent = true
            val userAgent = DeviceIdentifierUtils.getUserAgent(this@MRGSAdvertisingActivity).orElse("")
            val clickRequest = CampaignRequest.createCampaignRequest(campaign.id, campaign.requestToken, payload, clicked, userAgent as String)
            MRGSTransferManager.enqueueRequest(clickRequest)
            AdvertHistoryManager.getInstance().onCampaignShown(campaign)
        }
    }

    @TargetApi(Build.VERSION_CODES.P)
    fun applyCutoutInsets(activity: MRGSAdvertisingActivity, view: View, windowInsets: WindowInsets) {
        val displayCutout = windowInsets.displayCutout
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && displayCutout != null) {
            //check if insets not already set
            val isInsetSet = view.tag as Boolean?
            if (isInsetSet == null) {
                val frameParams =
                    view.layoutParams as FrameLayout.LayoutParams
                frameParams.setMargins( //apply left and top inset
                    frameParams.leftMargin + displayCutout.safeInsetLeft,
                    frameParams.topMargin + displayCutout.safeInsetTop,
                    frameParams.rightMargin,
                    frameParams.bottomMargin)
                view.tag = true //mark insets as set
                view.layoutParams = frameParams
                view.requestLayout()
            }
        }
    }

    /**
     * Builds the result broadcast, sends the campaign request in video mode, opens the URL if
     * clicked, restores volume, broadcasts and finishes. The payload extra is added only when
     * non-empty.
     */
    fun finishWithCallback(clicked: Boolean, uncompleted: Boolean) {
        val broadcastIntent = Intent("games.my.mrgs.advertising.callback")
        if (!MRGSStringUtils.isEmpty(payload)) {
            broadcastIntent.putExtra("games.my.mrgs.advertising.callback.payload", payload)
        }
        broadcastIntent.putExtra("games.my.mrgs.advertising.callback.clicked", clicked)
        // Skipped is true only for a video closed without a click; image ads always report false.
        broadcastIntent.putExtra("games.my.mrgs.advertising.callback.skipped", !clicked && videoShown)
        broadcastIntent.putExtra("games.my.mrgs.advertising.callback.uncompleted", uncompleted)
        broadcastIntent.putExtra("campaign_id", campaign.id)
        if (videoMode) {
            // videoShown is always true in video mode, so the video request is sent with clicked
            // set to true.
            sendCampaignRequest(videoShown)
        }
        //open cta, if clicked
        if (clicked && clickUrl != null) {
            //open url on click.
            val intent2 = Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl))
            startActivity(intent2)
        }
        //restore volume if muted
        restoreVolume()
        // LocalBroadcastManager delivers only to receivers registered in this process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent)
        //finish
        finish()
    }

    companion object {
        const val zero = 0

        /**
         * Runs once when the class is initialised, before any instance loads the vector drawables
         * used for the buttons.
         */
        init {
            //allow vector drawables to be loaded from resources
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
    }

}
