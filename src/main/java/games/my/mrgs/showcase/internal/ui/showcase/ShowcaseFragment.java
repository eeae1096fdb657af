/*
 * Shows the showcase as a horizontal snapping carousel of banners. The presenter field is never
 * assigned here and may be null, so each use checks it first. onViewCreated sets up the header
 * from remote config, the carousel, the scroll bar and back handling. It then links the presenter
 * to this fragment and registers it as a showcase listener; onDestroyView undoes both links.
 * onStart and onStop attach and detach the image loader's listener and cancel pending image tasks.
 */
package games.my.mrgs.showcase.internal.ui.showcase;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import games.my.mrgs.utils.MRGSStringUtils;
import com.sellevan.steamcity.android.R;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.internal.config.ConfigHolder;
import games.my.mrgs.internal.config.GameConfig;
import games.my.mrgs.internal.config.RemoteConfigManager;
import games.my.mrgs.internal.config.ShowcaseConfig;
import games.my.mrgs.showcase.internal.data.BannerAdapter;
import games.my.mrgs.showcase.internal.data.ShowcaseDataSource;
import games.my.mrgs.showcase.internal.data.ShowcaseFiles;
import games.my.mrgs.showcase.internal.data.ShowcaseLoader;
import games.my.mrgs.showcase.internal.ui.view.BoundsOffsetDecoration;
import games.my.mrgs.showcase.internal.ui.view.ItemSpacingDecoration;
import games.my.mrgs.showcase.internal.ui.view.MRGSScrollBarView;
import games.my.mrgs.showcase.internal.ui.view.ScrollBarController;
import games.my.mrgs.showcase.internal.utils.Cancellable;

public class ShowcaseFragment extends Fragment implements ShowcaseContract {

    /**
     * Tag under which ShowcaseActivity places this fragment.
     */
    public static final String TAG = ShowcaseFragment.class.getSimpleName();

    public ShowcaseCallbacks presenter;

    public RecyclerView recyclerView;
    public MRGSScrollBarView scrollBar;

    public ShowcaseFragment() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across activity recreation, so the instance and its presenter field survive it.
        setRetainInstance(true);
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mrgs_fragment_showcase, container, false);
    }

    @Override
    public final void onDestroyView() {
        final Activity activity = getActivity();
        // Tells leaving the screen apart from a view rebuild: the presenter is unlinked in both
        // cases but closed only when the activity is finishing.
        final boolean isFinishing = activity != null && activity.isFinishing();

        if (presenter != null) {
            final ShowcasePresenter showcasePresenter = (ShowcasePresenter) presenter;
            // Clearing the back-reference and the listener stops showcase events from reaching a
            // destroyed view.
            showcasePresenter.fragment = null;
            showcasePresenter.showcase.listeners.remove(showcasePresenter);
        }
        if (presenter != null && isFinishing) {
            ((ShowcasePresenter) presenter).close();
        }

        super.onDestroyView();
    }

    @Override
    public final void onResume() {
        if (presenter != null) {
            ((ShowcasePresenter) presenter).resumed = true;
        }
        super.onResume();
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (presenter != null) {
            final ShowcaseDataSource dataSource = ((ShowcasePresenter) presenter).dataSource;
            if (dataSource != null) {
                // Reconnects the image loader to the data source so that results arriving while
                // the fragment is started are delivered.
                dataSource.imageController.listener = dataSource;
            }
        }
    }

    @Override
    public final void onStop() {
        if (presenter != null) {
            final ShowcaseDataSource dataSource = ((ShowcasePresenter) presenter).dataSource;
            if (dataSource != null) {
                // cancel pending loads before detaching the listener
                final ShowcaseLoader loader = dataSource.imageController;
                for (Cancellable task : loader.tasks.values()) {
                    // Each pending task is cancelled with false, and the map is then emptied so
                    // that the next start begins with no stale entries.
                    task.cancel(false);
                }
                loader.tasks.clear();
                dataSource.imageController.listener = null;
            }
        }
        super.onStop();
    }

    @Override
    public final void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recycler_view);
        scrollBar = view.findViewById(R.id.scroll_bar);

        final View closeButton = view.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (presenter != null) {
                    ((ShowcasePresenter) presenter).close();
                }
            }
        });

        if (presenter != null) {
            // lazily creates the shared config manager
            RemoteConfigManager configManager = ConfigHolder.instance;
            // The instance is read again inside the lock so that two threads cannot each create a
            // manager.
            if (ConfigHolder.instance == null) {
                synchronized (ConfigHolder.class) {
                    configManager = ConfigHolder.instance;
                    if (configManager == null) {
                        configManager = new RemoteConfigManager();
                        ConfigHolder.instance = configManager;
                    }
                }
            }
            final GameConfig gameConfig = configManager.getConfig();
            final ShowcaseConfig config;
            // A missing game config or a missing showcase section leaves the header as the layout
            // defines it.
            if (gameConfig != null) {
                config = gameConfig.showcaseConfig;
            } else {
                config = null;
            }
            if (config != null) {
                final View logoGroup = view.findViewById(R.id.logo_group);
                // hideHeader hides the whole logo group; the null check tolerates a layout without
                // it.
                if (config.hideHeader) {
                    final View[] views = {logoGroup};
                    for (View view1 : views) {
                        if (view1 != null) {
                            view1.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // A non-empty imageUrl hides the text title and the default logo first. The
                    // custom image view is shown only if a bitmap decodes from the logo file.
                    if (!MRGSStringUtils.isEmpty(config.imageUrl)) {
                        logoGroup.findViewById(R.id.logo_text_title).setVisibility(View.GONE);
                        logoGroup.findViewById(R.id.logo_image_default).setVisibility(View.GONE);
                        Bitmap bitmap = null;
                        if (((ShowcasePresenter) presenter).showcase.loader != null) {
                            // decodeFile returns null when the file is missing or cannot be
                            // decoded, which leaves the custom image hidden.
                            bitmap = BitmapFactory.decodeFile(ShowcaseFiles.getLogoFile().getAbsolutePath());
                        } else {
                            MRGSLog.d("Showcase Title Manager is null.");
                        }
                        if (bitmap != null) {
                            final ImageView imageView = logoGroup.findViewById(R.id.logo_image_custom);
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                }
            }
        }

        final Context context = getActivity();
        // Horizontal layout, not reversed, so banners scroll left to right.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // With no item animator, adapter updates apply without animation.
        recyclerView.setItemAnimator(null);

        // The snap helper gets the presenter as its callback, which may be null.
        final SnapHelper snapHelper = new CarouselSnapHelper(presenter);
        snapHelper.attachToRecyclerView(recyclerView);

        recyclerView.setAdapter(new BannerAdapter());

        // Item spacing and the offset at the list's ends come from dimension resources.
        final int spacing = getResources().getDimensionPixelSize(R.dimen.mrgs_showcase_carousel_spacing);
        final RecyclerView.ItemDecoration spacingDecoration = new ItemSpacingDecoration(spacing);
        recyclerView.addItemDecoration(spacingDecoration);

        final int offset = getResources().getDimensionPixelSize(R.dimen.mrgs_showcase_bounds_offset_min);
        final RecyclerView.ItemDecoration boundsDecoration = new BoundsOffsetDecoration(offset);
        recyclerView.addItemDecoration(boundsDecoration);

        scrollBar.attach(recyclerView, new ScrollBarController());

        // On tablets the bottom margin is removed and the scroll bar is shown; elsewhere the
        // layout defaults are kept.
        if (getResources().getBoolean(R.bool.mrgs_isTablet)) {
            final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
            layoutParams.bottomMargin = 0;
            recyclerView.setLayoutParams(layoutParams);
            recyclerView.requestLayout();
            scrollBar.setVisibility(View.VISIBLE);
        }

        final OnBackPressedCallback backCallback = new ShowcaseBackCallback(this);
        // Tying the callback to the view lifecycle removes it when the view is destroyed, and each
        // new view registers its own.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backCallback);

        if (presenter != null) {
            final ShowcasePresenter showcasePresenter = (ShowcasePresenter) presenter;
            // The presenter is linked only after the list, adapter and scroll bar are set up;
            // onDestroyView undoes this link and the listener registration.
            showcasePresenter.fragment = this;
            showcasePresenter.showcase.listeners.add(showcasePresenter);
            showcasePresenter.showcase.loadIfNeeded(true);
        }
    }
}
