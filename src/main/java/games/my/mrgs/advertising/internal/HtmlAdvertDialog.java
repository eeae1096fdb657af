package games.my.mrgs.advertising.internal;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sellevan.steamcity.android.R;

import games.my.mrgs.MRGSDevice;
import games.my.mrgs.advertising.internal.controllers.StaticAdsController;
import games.my.mrgs.advertising.internal.controllers.StaticAdsImageCallback;
import games.my.mrgs.advertising.internal.controllers.StaticBitmapTask;
import games.my.mrgs.utils.TaskRunner;

import java.io.File;

/**
 * The static (image) advert: a full-screen dialog with the campaign's image; a tap on the image
 * opens the store link, the close button (shown once the image is up) ends the show.
 */
public final class HtmlAdvertDialog extends BaseFragment {
    public FrameLayout container;
    public FrameLayout frame;
    public ImageView image;
    public View closeButton;
    public StaticAdsController controller;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = new StaticAdsController(this, getArguments());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.NotTranslucentTheme) {
            @Override
            public void onBackPressed() {
                // Back works like the close button once it shows.
                if (closeButton.getVisibility() == View.VISIBLE) {
                    controller.close(false);
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.static_ads, parent, false);
        container = view.findViewById(R.id.container);
        frame = view.findViewById(R.id.frame);
        image = view.findViewById(R.id.image);
        closeButton = view.findViewById(R.id.close_button);
        closeButton.setOnClickListener(v -> controller.close(false));
        image.setOnClickListener(v -> {
            controller.tracker.sendClickEvent(getActivity());
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(controller.storeUrl)));
        });
        final File dir = AdvertisingUtils.getPiligrimDir(getActivity());
        final String path = AdvertisingUtils.getImageFullPath(controller.campaign, dir);
        // The image is decoded in the background once the container has its size.
        container.post(() -> TaskRunner.execute(new TaskRunner.Task<>(new StaticBitmapTask(controller, path),
                new StaticAdsImageCallback(controller))));
        return view;
    }

    /**
     * Moves the view clear of a display cutout, once per view.
     */
    public static void applyInsets(HtmlAdvertDialog dialog, View view, WindowInsets insets) {
        if (insets.getDisplayCutout() != null && view.getTag() == null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            params.topMargin += insets.getDisplayCutout().getSafeInsetTop();
            params.bottomMargin += insets.getDisplayCutout().getSafeInsetBottom();
            view.setTag(true);
            view.setLayoutParams(params);
        }
    }
}
