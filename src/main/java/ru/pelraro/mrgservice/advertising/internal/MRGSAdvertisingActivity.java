/*
 * Shows one advertising campaign full screen, as either a static image or a video, and reports how
 * the user left it. onCreate reads the campaign JSON, the payload and the video and fullscreen
 * flags from the launching intent, and locks orientation to the current rotation. It then sizes
 * the content with positionInCenter and places the 30dp close and mute buttons just outside it.
 * The touch, completion, prepare, mute and countdown listeners receive the activity itself and
 * work on its public fields. The close button, back key, image tap and onStop all end through
 * finishWithResult, which builds a result intent with clicked, skipped and uncompleted flags,
 * opens the link on a click and sends at most one shown report.
 */
package ru.pelraro.mrgservice.advertising.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.appcompat.widget.w0;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.appsflyer.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.internal.MRGSTransferManager;
import ru.pelraro.mrgservice.advertising.internal.history.AdHistory;
import ru.pelraro.mrgservice.advertising.internal.requests.AdRequests;
import ru.pelraro.mrgservice.utils.ImageUtils;
import ru.pelraro.mrgservice.utils.MRGSJson;

public class MRGSAdvertisingActivity extends Activity {

	public static final int defaultCode = 0;


	/**
	 * Built in onCreate from the "campaign" extra; its link, skipTime and clickTime seed clickUrl,
	 * displaySeconds and expiresAt.
	 */
	public MRGSAdvertisingCampaign campaign;
	public VideoView videoView;
	public ImageView imageView;
	public boolean isVideo;
	public boolean soundOn;
	public ImageButton muteButton;
	/**
	 * Set to true on entering video mode; finishWithResult reports it as the skipped flag unless
	 * the exit was a click.
	 */
	public boolean skipAllowed;
	/**
	 * True when the campaign has no content path; the video branch then skips loading the image.
	 */
	public boolean noContent;
	public String clickUrl;
	public String payload;
	/**
	 * Playback position in milliseconds saved by onPause; onResume seeks to it only when it is
	 * non-zero, so 0 means play from the start.
	 */
	public int savedPosition;
	public ImageButton closeButton;
	/**
	 * Music stream volume read when the video screen is set up; restoreVolume writes it back.
	 */
	public int savedVolume;
	public AudioManager audioManager;
	/**
	 * Natural pixel sizes of the video's first frame and of the image; onConfigurationChanged
	 * re-centres the views from them.
	 */
	public Rect videoRect;
	public Rect imageRect;
	/**
	 * Lets reportShown send its request only once per activity instance.
	 */
	public boolean requestSent;
	public CountDownTimer countDownTimer;
	public int displaySeconds; //секунды после которых можно нажимать closeButton
	/**
	 * Wall-clock time in milliseconds taken from the campaign's clickTime: clickTime 5 read at
	 * time T gives T + 5000.
	 */
	public long expiresAt;

	static {
		// one-time appcompat setup when the class is loaded
		androidx.collection.d<WeakReference<androidx.appcompat.app.l>> delegates = androidx.appcompat.app.l.c;
		w0.b = true;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// remove title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Title removal and the fullscreen flags come before any setContentView call, which
		// Android requires for requestWindowFeature.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Outside API level 26, orientation is locked to the current one so the screen cannot
		// rotate during the ad. On API 26 it stays free, and onConfigurationChanged re-centres the
		// views instead.
		if(android.os.Build.VERSION.SDK_INT != 26){
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Configuration config = getResources().getConfiguration();
			int rotation = wm.getDefaultDisplay().getRotation();
			// True on devices whose natural orientation (rotation 0) is landscape: they report
			// landscape at rotation 0 or 180, and portrait at 90 or 270.
			if ( ((config.orientation == Configuration.ORIENTATION_LANDSCAPE)
					&& (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180))
					|| ((config.orientation == Configuration.ORIENTATION_PORTRAIT)
					&& (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270))) {
				// Mapping for a landscape-natural device: at ROTATION_90 it is held in portrait,
				// so the lock picks REVERSE_PORTRAIT.
				switch(rotation) {
					case Surface.ROTATION_0:
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						break;

					case Surface.ROTATION_90:
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
						break;

					case Surface.ROTATION_180:
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
						break;

					case Surface.ROTATION_270:
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						break;
				}
			} else {
				// On a portrait-natural device, rotation 0 is portrait and 90 is landscape; for
				// example, a phone at ROTATION_270 is locked to REVERSE_LANDSCAPE.
				switch(rotation) {
					case Surface.ROTATION_0:
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						break;

					case Surface.ROTATION_90:
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						break;

					case Surface.ROTATION_180:
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
						break;

					case Surface.ROTATION_270:
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
						break;
				}
			}
		}
		Intent intent = getIntent();
		String campaign = intent.getStringExtra("campaign");
		if (campaign == null) {
			MRGSLog.vp("MRGSAdvertisingActivity can not extract campaign");
			finish();
		}
		// The extra is a JSON string, turned into a map and then into a campaign object.
		this.campaign = MRGSAdvertisingCampaign.fromMap(MRGSJson.mapWithString(campaign));
		this.payload = intent.getStringExtra("payload");

		clickUrl = this.campaign.link;
		displaySeconds = this.campaign.skipTime;
		int clicktime = this.campaign.clickTime;
		expiresAt = System.currentTimeMillis() + clicktime * 1000;
		requestSent = false;
		final boolean fullscreen = intent.getBooleanExtra("fullscreen", false);
		if (fullscreen) {
			// immersive mode with hidden status and navigation bars
			getWindow().getDecorView().setSystemUiVisibility(3846);
		}

		// A null content path means the campaign has no image. The static branch still passes it
		// to loadImage, where a null path ends in the empty-size branch.
		String contentPath = AdvertisingStorage.getContentPath(this.campaign, AdvertisingStorage.getStorageRoot(this));
		noContent = contentPath == null;
		isVideo = intent.getBooleanExtra("video", false);

		if (isVideo) {
			skipAllowed = true;
			String videoPath = AdvertisingStorage.getVideoPath(this.campaign, AdvertisingStorage.getStorageRoot(this));
			MRGSLog.vp("MRGSAdvertising show video campaign id: " + this.campaign.campaignId + " content at path: " + contentPath + " video path: " + videoPath);
			setContentView(com.sellevan.steamcity.android.R.layout.video_activity);
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// Read before any muting, so restoreVolume can return the stream to this level when
			// the activity ends.
			savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

			videoView = (VideoView) findViewById(com.sellevan.steamcity.android.R.id.video);
			muteButton = (ImageButton) findViewById(com.sellevan.steamcity.android.R.id.mute_button);
			Drawable drawable = VectorDrawableCompat.create(getResources(), com.sellevan.steamcity.android.R.drawable.ic_banner_sound_on, null);
			muteButton.setImageDrawable(drawable);
			videoView.setVideoPath(videoPath);
			// Reset so that the first onResume, which is also what first starts the video, plays
			// from the beginning without a seek.
			savedPosition = 0;

			videoView.setOnTouchListener( new VideoTouchListener(this));
			videoView.setOnCompletionListener( new VideoCompletionListener(this));

			videoView.setOnPreparedListener( new VideoPreparedListener(this));

			muteButton.setOnClickListener( new MuteClickListener(this));

			// The timer exists only for a positive skip time; its duration and tick interval are
			// both that many milliseconds, so skipTime 5 gives 5000 and 5000.
			if (displaySeconds > 0) {
				countDownTimer = new VideoCountdownTimer(this, displaySeconds * 1000, displaySeconds * 1000 /*ms*/).start();
			}

			// One frame is decoded only to learn the video's pixel size. The retriever is released
			// in finally, and any Throwable leaves videoRect null.
			Rect videoRect = null;
			try {
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				try {
					retriever.setDataSource(videoPath);
					Bitmap bt = retriever.getFrameAtTime();
					if(bt != null ) {
						videoRect = new Rect(0, 0, bt.getWidth(), bt.getHeight());
					}
				} finally {
					retriever.release();
				}
			} catch (Throwable e) {
				// no frame size available; handled below
			}

			// Without a frame size the video cannot be sized, so the activity ends as neither
			// clicked nor uncompleted.
			if (videoRect != null) {
				this.videoRect = videoRect;
				positionInCenter(videoView, videoRect.width(), videoRect.height());
				positionVideoButton(videoView, muteButton);
			} else {
				finishWithResult(false, false);
			}

			// In video mode the image is loaded but hidden; loadImage reports the impression only
			// for static ads, so a video's report comes from finishWithResult.
			if(!noContent){
				loadImage(contentPath);
				if(imageView != null)
					imageView.setVisibility(View.GONE);
			}

		} else {
			MRGSLog.vp("MRGSAdvertising show static campaign id: " + this.campaign.campaignId + " content at path: " + contentPath);
			setContentView(com.sellevan.steamcity.android.R.layout.image_activity);
			loadImage(contentPath);
		}

		closeButton = (ImageButton) findViewById(com.sellevan.steamcity.android.R.id.close_button);
		Drawable drawable = VectorDrawableCompat.create(getResources(), com.sellevan.steamcity.android.R.drawable.ic_banner_close, null);
		closeButton.setImageDrawable(drawable);



		// Tapping close ends the ad as not clicked and completed; the skipped flag then equals
		// skipAllowed.
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithResult(false, false);
			}
		});
		// For video, the close button is placed at the video's top-right corner and starts hidden;
		// while it is hidden, onBackPressed does nothing.
		if(isVideo) {
			positionButton(videoView, closeButton);
			closeButton.setVisibility(View.GONE);
		}
		else
			positionButton(imageView, closeButton);
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Acts only on API 26, the level where onCreate leaves orientation unlocked; the close
		// button follows whichever view is visible.
		if (android.os.Build.VERSION.SDK_INT == 26) {
			if(videoView != null) {
				positionInCenter(videoView, videoRect.width(), videoRect.height());
				positionVideoButton(videoView, muteButton);
				if(videoView.getVisibility() == View.VISIBLE)
					positionButton(videoView, closeButton);

			}
			if(imageView != null){
				positionInCenter(imageView, imageRect.width(), imageRect.height());
				if(imageView.getVisibility() == View.VISIBLE)
					positionButton(imageView, closeButton);
			}
		}
	}

	@Override
	public final void onDestroy() {
		// Cancelled so the countdown cannot call back into the activity after it is destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}



	@Override
	public final void onStop() {
		// replace the launch intent with an empty one
		setIntent(new Intent());
		// Leaving the screen without finishing ends the ad as uncompleted; the isFinishing check
		// stops a second result after finishWithResult has already called finish.
		if (!isFinishing()) {
			finishWithResult(false, true);
		}
		super.onStop();
	}

	@Override
	public final void onPause() {
		super.onPause();
		if (videoView != null) {
			// The position is stored before pausing so onResume can continue playback from it.
			savedPosition = videoView.getCurrentPosition();
			videoView.pause();
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		if (videoView != null) {
			if (savedPosition != 0) {
				videoView.seekTo(savedPosition);
			}
			videoView.start();
		}
	}

	@Override
	public final void onBackPressed() {
		// Back behaves like tapping close, but only once the close button is visible.
		if (closeButton.getVisibility() == View.VISIBLE) {
			finishWithResult(false, false);
		}
	}

	/**
	 * Decodes the image in two passes: a bounds-only pass for its natural size, then a pixel
	 * decode sized to the centred view. A tap on the image ends the ad as clicked.
	 */
	public final void loadImage(String imagePath) {
		imageView = (ImageView) findViewById(R.id.image);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithResult(true, false);
			}
		});
		Rect imRect = null;

		try {
			if (imagePath != null && new File(imagePath).exists()) {
				final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
				bitmapOptions.inJustDecodeBounds = true;
				// With inJustDecodeBounds set, only the header is read and no pixels are
				// allocated. If decoding fails, BitmapFactory reports width and height as -1,
				// which fails the size check below.
				BitmapFactory.decodeFile(imagePath, bitmapOptions);

				int requestedWidth = bitmapOptions.outWidth;
				int requestedHeight = bitmapOptions.outHeight;
				imRect = new Rect(0, 0, requestedWidth, requestedHeight);
			}
		} catch (Throwable e) {
			// unreadable image is treated as empty
		}
		// An empty rectangle replaces null, so imageRect is always set once this method has run.
		if(imRect == null) {
			imRect = new Rect(0, 0, 0, 0);
		}
		this.imageRect = imRect;

		if (this.imageRect.width() > 0 && this.imageRect.height() > 0) {
			// The returned rect is the on-screen size after centring; it is the target for
			// sampling and scaling.
			Rect imageRect = positionInCenter(imageView, this.imageRect.width(), this.imageRect.height());
			try {
				Bitmap bitmap = null;
				long maxMemory = Runtime.getRuntime().maxMemory();
				int sampling = (int) ImageUtils.calculateSampleSize(this.imageRect.width(), this.imageRect.height(), imageRect.width(), imageRect.height());
				// A full decode followed by scaling is used only when the heap limit is at least
				// 68,000,000 bytes and the sample size is below 2. Otherwise the file is decoded
				// with inSampleSize; for example, 2 gives half the width and height and a quarter
				// of the pixels.
				if (maxMemory >= 68 * 1000 * 1000 && sampling < 2) {
					if (imagePath != null) {
						File imageFile = new File(imagePath);
						if (imageFile.exists()) {
							Bitmap b = null;
							// try-with-resources closes the stream; an IOException leaves the
							// bitmap null, so no image is set.
							try (InputStream in = new BufferedInputStream(new FileInputStream(imageFile))) {
								b = BitmapFactory.decodeStream(in);
							} catch (IOException e) {
								e.printStackTrace();
							}
							bitmap = b;
						} else {
							MRGSLog.error("MRGSAdvertising can not open bitmap file. File is not exists");
						}
					}
					if (bitmap != null) {
						// An empty scaling result becomes null, and no image is set.
						bitmap = (Bitmap) ImageUtils.scaleBitmap(bitmap, imageRect.width(), imageRect.height(), false).orElse(null);
					}
				} else {
					if (imagePath != null && new File(imagePath).exists()) {
						try {
							final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
							bitmapOptions.inJustDecodeBounds = false;
							bitmapOptions.inSampleSize = sampling;
							// inPurgeable is set only below API level 21, where the platform still
							// uses it.
							if(android.os.Build.VERSION.SDK_INT < 21) {
								bitmapOptions.inPurgeable = true;
							}

							bitmap = BitmapFactory.decodeFile(imagePath, bitmapOptions);
						} catch (Throwable e) {
							// bitmap stays null
						}
					}
				}

				if (bitmap != null) {
                    RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);

                    final DisplayMetrics dm = getResources().getDisplayMetrics();
                    // The corner radius is 10dp in pixels, which is 20 pixels at density 2.0.
                    roundedBitmapDrawable.setCornerRadius(10 * dm.density);
                    imageView.setImageDrawable(roundedBitmapDrawable);
                    if (!isVideo) {
                        reportShown(false);
                    }
                }
			} catch (OutOfMemoryError e) {
				// After an OutOfMemoryError no image is set; garbage collection is requested, then
				// the same campaign-id call as the empty-size branch is made.
				System.gc();
				androidx.appcompat.b_2.F(campaign.campaignId);
			}

		} else {
			androidx.appcompat.b_2.F(campaign.campaignId);
			MRGSLog.error("MRGSAdvertising: bitmap is null!!! " + imagePath);
		}
	}

	/**
	 * Makes the mute button a 30dp square whose bottom-right corner meets the video's top-left
	 * corner. At density 3 the button is 90 pixels, so a video with leftMargin 150 gets a button
	 * leftMargin of 60.
	 */
	public final void positionVideoButton(VideoView videoView, ImageButton button) {
		FrameLayout.LayoutParams vParams = (FrameLayout.LayoutParams)videoView.getLayoutParams();
		final DisplayMetrics dm = getResources().getDisplayMetrics();
		int size = (int)(dm.density * 30);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
		params.leftMargin = vParams.leftMargin - size;
		params.topMargin = vParams.topMargin - size;
		// On API 28 and later the button is shifted once by the display cutout's safe insets; the
		// Boolean tag marks the shift as done, so repeated inset dispatches do not add it again.
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			button.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
				@Override
				public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
						if (insets.getDisplayCutout() != null) {
							if (((Boolean)v.getTag()) == null) {
								FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)v.getLayoutParams();
								layoutParams.leftMargin += insets.getDisplayCutout().getSafeInsetLeft();
								layoutParams.topMargin += insets.getDisplayCutout().getSafeInsetTop();
								v.setTag(true);
								v.setLayoutParams(layoutParams);
								v.requestLayout();
							}
						}
					}
					return insets;
				}
			});
		}
		button.setLayoutParams(params);
	}

	/**
	 * Makes the close button a 30dp square just outside the view's top-right corner. A view with
	 * leftMargin 100 and width 500 at density 3 gets a 90-pixel button at leftMargin 600, with its
	 * topMargin 90 less than the view's.
	 */
	public final void positionButton(View view, ImageButton button) {
		FrameLayout.LayoutParams vParams = (FrameLayout.LayoutParams)view.getLayoutParams();

		final DisplayMetrics dm = getResources().getDisplayMetrics();
		int size = (int)(dm.density * 30);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
		params.leftMargin = vParams.leftMargin + vParams.width;
		params.topMargin = vParams.topMargin - size;
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			button.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
				@Override
				public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
						if (insets.getDisplayCutout() != null) {
							if (((Boolean)v.getTag()) == null) {
								FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)v.getLayoutParams();
								layoutParams.leftMargin += insets.getDisplayCutout().getSafeInsetLeft();
								layoutParams.topMargin += insets.getDisplayCutout().getSafeInsetTop();
								v.setTag(true);
								v.setLayoutParams(layoutParams);
								v.requestLayout();
							}
						}
					}
					return insets;
				}
			});
		}
		MRGSLog.d("MRGSAdvertising buttonParasm : lmargin - " + params.leftMargin
				+ " tmargin - " + params.topMargin);
		button.setLayoutParams(params);
	}

	/**
	 * Scales the content to fit the display less 30dp on each side, which leaves room for the
	 * buttons placed outside it, then centres it. Example: a 1080x1920 display at density 3 leaves
	 * 900x1740, so a 600x400 image scales by min(1.5, 4.35) = 1.5 to 900x600, with margins 90 and
	 * 660. The result may be larger than the natural size.
	 */
	public final Rect positionInCenter(View view, float width, float height) {
		MRGSLog.d("MRGSAdvertising positionViewInCenterOfRootView : w - " + width
				+ " h - " + height);
		FrameLayout rootLayout = (FrameLayout) findViewById(com.sellevan.steamcity.android.R.id.root_layout);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		Rect rootLayoutRect = new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
		MRGSLog.d("MRGSAdvertising root rect size: w - " +  metrics.widthPixels+ " h - " + metrics.heightPixels);
		final DisplayMetrics dm = getResources().getDisplayMetrics();
		float value = 30;
		int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
		int dpi = dm.densityDpi;
		float defaultSpace = (dm.density * value * 2);
		float rootWidth = rootLayoutRect.right - rootLayoutRect.left;
		float rootHeight = rootLayoutRect.bottom - rootLayoutRect.top;
		rootWidth -= defaultSpace;
		float multx = rootWidth / width;
		rootHeight -= defaultSpace;
		float multy = rootHeight / height;
		float mult = Math.min(multx, multy);
		int w = (int) (width * mult);
		int h = (int) (height * mult);
		Rect rect = new Rect(0, 0, w, h);
		FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams(w, h);
		viewParams.leftMargin = (rootLayoutRect.right - w) / 2;
		viewParams.topMargin = (rootLayoutRect.bottom - h) / 2;
		MRGSLog.d("MRGSAdvertising frameParams : lmargin - " + viewParams.leftMargin
				+ " tmargin - " + viewParams.topMargin);
		view.setLayoutParams(viewParams);
		// Centring uses the full display size; on API 28 and later the view is then shifted once
		// by the cutout's safe insets, tracked through its tag.
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			view.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
				@Override
				public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
						if (insets.getDisplayCutout() != null) {
							if (((Boolean)v.getTag()) == null) {
								FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)v.getLayoutParams();
								layoutParams.leftMargin += insets.getDisplayCutout().getSafeInsetLeft();
								layoutParams.topMargin += insets.getDisplayCutout().getSafeInsetTop();
								v.setTag(true);
								v.setLayoutParams(layoutParams);
								v.requestLayout();
							}
						}
					}
					return insets;
				}
			});
		}
		return rect;
	}

	// shifts the view by the display cutout's safe insets, once per view (the tag marks it)
	public static void applyCutoutInsets(MRGSAdvertisingActivity activity, View view, WindowInsets insets) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && insets.getDisplayCutout() != null && ((Boolean) view.getTag()) == null) {
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
			layoutParams.leftMargin += insets.getDisplayCutout().getSafeInsetLeft();
			layoutParams.topMargin += insets.getDisplayCutout().getSafeInsetTop();
			view.setTag(Boolean.TRUE);
			view.setLayoutParams(layoutParams);
			view.requestLayout();
		}
	}

	/**
	 * Resets the mute button to the sound-on state and writes savedVolume back with no flags, so
	 * no volume UI appears; for static ads audioManager is null and only the flag changes.
	 */
	public final void restoreVolume() {
		soundOn = false;
		if (muteButton != null) {

			Drawable drawable = VectorDrawableCompat.create(getResources(), com.sellevan.steamcity.android.R.drawable.ic_banner_sound_on, null);
			muteButton.setImageDrawable(drawable);
		}
		if (audioManager != null) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
		}
	}

	/**
	 * Sends at most one shown request per activity. The request carries the campaign id, sub id
	 * and payload, plus the stored dist order or an empty string when none is stored. After
	 * queuing it, the campaign is marked shown in the ad history.
	 */
	public final void reportShown(boolean video) {
		if (!requestSent) {
			requestSent = true;
			String distOrder = (String) AdvertisingStorage.getDistOrder(this).orElse("");
			MRGSTransferManager.enqueue(AdRequests.createShownRequest(campaign.campaignId, campaign.subId, payload, video, distOrder));
			AdHistory.getInstance().markShown(campaign);
		}
	}

	/**
	 * Skipped is forced to false on a click and otherwise equals skipAllowed. Tapping close on a
	 * video gives clicked false, skipped true and uncompleted false, while onStop gives
	 * uncompleted true. Video ads send their shown report here, with skipAllowed as the video
	 * argument.
	 */
	public final void finishWithResult(boolean clicked, boolean incomplete) {
		Intent resultIntent = new Intent("ru.pelraro.mrgs.advertising.callback");
		if (!androidx.appcompat.b_2.d0(payload)) {
			resultIntent.putExtra("ru.pelraro.mrgs.advertising.callback.payload", payload);
		}
		resultIntent.putExtra("ru.pelraro.mrgs.advertising.callback.clicked", clicked);
		resultIntent.putExtra("ru.pelraro.mrgs.advertising.callback.skipped", clicked ? false : skipAllowed);
		resultIntent.putExtra("ru.pelraro.mrgs.advertising.callback.uncompleted", incomplete);
		resultIntent.putExtra("campaign_id", campaign.campaignId);
		if (isVideo) {
			reportShown(skipAllowed);
		}
		// A click with a link opens it through an ACTION_VIEW intent before this activity
		// finishes.
		if (clicked && clickUrl != null) {


			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
			startActivity(intent);
		}
		// Runs on every exit through this method, so the music stream returns to the level saved
		// in onCreate.
		restoreVolume();
		LocalBroadcastManager.getInstance(this).c(resultIntent);
		finish();
	}
}
