/*
 * Shows a video advert in a dialog fragment with an optional image, a close button with progress,
 * and a mute button; VideoAdsController, built from the fragment's arguments in onCreate, holds
 * the playback state. onCreateView inflates the layout, wires the touch, media, click, insets and
 * focus listeners, reads the current music volume, hands image decoding to TaskRunner and sets the
 * video path. onPause cancels and drops the watch and close timers, saves the position and the
 * remaining watch seconds, and counts the pause. onResume rebuilds the timers from that saved
 * state and records the first watch start for AdsCampaignTracker.
 */
package games.my.mrgs.advertising.internal;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.sellevan.steamcity.android.R;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.advertising.internal.controllers.BackgroundAdsImageCallback;
import games.my.mrgs.advertising.internal.controllers.VideoAdsController;
import games.my.mrgs.advertising.internal.controllers.VideoBitmapTask;
import games.my.mrgs.advertising.internal.controllers.VideoCountDownTimer;
import games.my.mrgs.utils.TaskRunner;
import games.my.mrgs.utils.optional.Optional;

import java.io.File;
import java.util.concurrent.TimeUnit;

public final class BackgroundAdsFragment extends BaseFragment {

    /**
     * Created in onCreate, so every listener and lifecycle method below relies on onCreate having
     * run first.
     */
    public VideoAdsController controller;
    public VideoView videoView;

    public ImageView imageView;

    public TextView closeButton;
    public ProgressBar closeProgress;
    public ImageButton muteButton;
    public ProgressBar progressBar;
    public View endCard;
    public View videoOverlay;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        controller = new VideoAdsController(this, arguments);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.NotTranslucentTheme) {
            @Override
            public final void onBackPressed() {
                // Back is ignored until the controller reports finished, the same rule the close
                // button follows.
                if (controller.finished) {
                    controller.close(false);
                }
            }
        };
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.video_ads, container, false);
        videoView = view.findViewById(R.id.video);
        imageView = view.findViewById(R.id.image);
        closeButton = view.findViewById(R.id.close_button);
        progressBar = view.findViewById(R.id.progress_bar);
        endCard = view.findViewById(R.id.end_card);
        videoOverlay = view.findViewById(R.id.video_overlay);
        closeProgress = view.findViewById(R.id.close_progress);
        muteButton = view.findViewById(R.id.mute_button);
        // These listeners hold the fragment and read its controller when they fire, not when they
        // are created.
        videoView.setOnTouchListener(new FragmentSkipTouchListener(this));
        videoView.setOnCompletionListener(new VideoCompletionListener(this));
        videoView.setOnPreparedListener(new VideoPreparedListener(this));
        imageView.setOnClickListener(new ControllerClickListener(this));
        Drawable closeIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_close_back, null);
        closeButton.setBackground(closeIcon);
        closeProgress.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(new FragmentCloseClickListener(this));
        // getDisplayCutout exists only from API 28, so the cutout listeners are attached only on
        // API 28 and later.
        if (Build.VERSION.SDK_INT >= 28) {
            closeButton.setOnApplyWindowInsetsListener(new CloseButtonInsetsListener(this));
            closeProgress.setOnApplyWindowInsetsListener(new ProgressInsetsListener2(this));
        }
        muteButton.setOnClickListener(new FragmentMuteClickListener(this));
        if (Build.VERSION.SDK_INT >= 28) {
            muteButton.setOnApplyWindowInsetsListener(new MuteButtonInsetsListener(this));
        }
        view.getViewTreeObserver().addOnWindowFocusChangeListener(new ImmersiveFocusListener(this));
        VideoAdsController controller = this.controller;
        // If the controller's viewRef yields null, the view is returned without timers, audio
        // state or video.
        BackgroundAdsFragment fragment = controller.viewRef.get();
        if (fragment != null) {
            int closeDelay = controller.closeDelay;
            // Only a positive closeDelay creates the close timer here, and this method does not
            // start it.
            if (closeDelay > 0) {
                controller.createCloseTimer(closeDelay);
            }
            Fragment audioFragment = controller.viewRef.get();
            if (audioFragment != null) {
                AudioManager audioManager = (AudioManager) audioFragment.getActivity().getSystemService(Context.AUDIO_SERVICE);
                controller.audioManager = audioManager;
                if (audioManager != null) {
                    // The volume is captured before any muting so the mute button can restore it
                    // later.
                    controller.savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                }
            }
            AudioManager audioManager = controller.audioManager;
            // The icon follows the real music volume: 0 shows sound off, while any other level, or
            // no AudioManager, shows sound on.
            if (audioManager != null && audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                Drawable icon = VectorDrawableCompat.create(fragment.getResources(), R.drawable.ic_banner_sound_off, null);
                fragment.muteButton.setImageDrawable(icon);
            } else {
                Drawable icon = VectorDrawableCompat.create(fragment.getResources(), R.drawable.ic_banner_sound_on, null);
                fragment.muteButton.setImageDrawable(icon);
            }
            BackgroundAdsFragment shownFragment = controller.viewRef.get();
            if (shownFragment != null) {
                File directory = AdvertisingUtils.getPiligrimDir(shownFragment.getActivity());
                String videoPath = AdvertisingUtils.getVideoPath(controller.campaign, directory);
                Optional<String> imagePath = Optional.ofNullable(AdvertisingUtils.getImageFullPath(controller.campaign, directory));
                // The image is optional; when one exists it is handed to TaskRunner together with
                // BackgroundAdsImageCallback, and the video is set up either way.
                if (imagePath.isPresent()) {
                    String path = imagePath.get();
                    VideoBitmapTask bitmapTask = new VideoBitmapTask(controller, path);
                    BackgroundAdsImageCallback imageCallback = new BackgroundAdsImageCallback(controller);
                    TaskRunner.execute(new TaskRunner.Task<>(bitmapTask, imageCallback));
                }
                MRGSLog.vp("VideoAdsController show campaign id: " + controller.campaign.id + " video path: " + videoPath);
                MRGSLog.vp("VideoAdsController show campaign id: " + controller.campaign.id + " image path: " + imagePath.orElse("none"));
                // Setting the path makes VideoView prepare the video, and VideoPreparedListener
                // runs once preparation finishes.
                shownFragment.videoView.setVideoPath(videoPath);
            }
        }
        return view;
    }

    @Override
    public final void onPause() {
        VideoAdsController controller = this.controller;
        CountDownTimer watchTimer = controller.watchTimer;
        // Timers are cancelled and set to null so onResume knows to rebuild them.
        if (watchTimer != null) {
            watchTimer.cancel();
            controller.watchTimer = null;
        }
        CountDownTimer closeTimer = controller.closeTimer;
        if (closeTimer != null) {
            closeTimer.cancel();
            controller.closeTimer = null;
        }
        MediaPlayer mediaPlayer = controller.mediaPlayer;
        if (mediaPlayer != null) {
            try {
                int currentPosition = mediaPlayer.getCurrentPosition();
                // Position is kept in whole seconds
                controller.savedPosition = currentPosition - currentPosition % 1000;
                // For example, a position of 12345 ms is stored as 12000, and with watchSeconds 30
                // this leaves 30 - 12 = 18 remaining watch seconds.
                controller.remainingWatchSeconds = controller.watchSeconds - (int) (controller.savedPosition * 0.001);
            } catch (Exception e) {
                MRGSLog.vp("saveCurrentPosition: " + e.getMessage());
            }
        }
        // Counted on every pause, even without a player, and sent later as number_of_pauses.
        controller.tracker.pauseCount++;
        super.onPause();
    }

    @Override
    public final void onResume() {
        VideoAdsController controller = this.controller;
        // Resuming re-enables the store-link tap, which FragmentSkipTouchListener disables after
        // one use.
        controller.clickable = true;
        VideoCountDownTimer watchTimer = controller.watchTimer;
        if (watchTimer == null) {
            int remainingWatchSeconds = controller.remainingWatchSeconds;
            // With no remaining seconds no watch timer is created; 18 seconds left gives an 18000
            // ms timer.
            if (remainingWatchSeconds > 0) {
                if (watchTimer == null) {
                    long millis = TimeUnit.SECONDS.toMillis(remainingWatchSeconds);
                    controller.watchTimer = new VideoCountDownTimer(controller, millis);
                }
                controller.watchTimer.start();
            }
        }
        // A rebuilt close timer runs for the whole closeDelay again, not for what was left before
        // the pause.
        if (controller.closeTimer == null) {
            controller.createCloseTimer(controller.closeDelay);
            controller.closeTimer.start();
        }
        AdsCampaignTracker tracker = controller.tracker;
        // Only the first resume records the start time; -1 marks it as unset.
        if (tracker.watchStartTime == -1L) {
            tracker.watchStartTime = System.currentTimeMillis();
        }
        super.onResume();
    }

    /**
     * Pushes a view's margins inward by the display cutout's safe insets, once per view. The
     * view's tag marks it as done, so later insets passes do not add the margins again. The left
     * and right margins each grow by the sum of both side insets, so a left inset of 80 and a
     * right inset of 0 add 80 to both. The view's layout params must be FrameLayout params, and
     * its tag must be null or a Boolean.
     */
    public static void applyCutoutInsets(BackgroundAdsFragment fragment, View view, WindowInsets insets) {
        if (Build.VERSION.SDK_INT >= 28) {
            if (insets.getDisplayCutout() != null) {
                Boolean tag = (Boolean) view.getTag();
                if (tag == null) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                    layoutParams.leftMargin += insets.getDisplayCutout().getSafeInsetLeft() + insets.getDisplayCutout().getSafeInsetRight();
                    layoutParams.rightMargin += insets.getDisplayCutout().getSafeInsetRight() + insets.getDisplayCutout().getSafeInsetLeft();
                    layoutParams.topMargin += insets.getDisplayCutout().getSafeInsetTop();
                    layoutParams.bottomMargin += insets.getDisplayCutout().getSafeInsetBottom();
                    view.setTag(true);
                    view.setLayoutParams(layoutParams);
                    view.requestLayout();
                    insets.consumeDisplayCutout();
                }
            }
        }
    }
}
