/*
 * Hosts the showcase screen. show starts the activity, and onCreate inflates the container,
 * creates a ShowcaseFragment, hands it to a new ShowcasePresenter with the shared ShowcaseImpl,
 * and places the fragment in content_frame under its tag. onConfigurationChanged repeats the same
 * wiring, so a fresh fragment and presenter replace the old pair. Immersive mode is re-applied on
 * the main thread 250 ms after creation and after each focus change.
 */
package games.my.mrgs.showcase.internal.ui.showcase;

import android.content.res.Configuration;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sellevan.steamcity.android.R;

import games.my.mrgs.showcase.MRGSShowcase;
import games.my.mrgs.showcase.internal.ShowcaseImpl;

public class ShowcaseActivity extends AppCompatActivity {

    /**
     * Holds 0, assigned in the static block below.
     */
    public static final int DEFAULT_STATE;

    static {
        DEFAULT_STATE = 0;
    }

    /**
     * Opens the showcase over the given activity (a new task when the context is not an activity).
     */
    public static void show(Context context) {
        final Intent intent = new Intent(context, ShowcaseActivity.class);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainHandler.postDelayed(new ImmersiveModeRunnable(this), 250L);
        setContentView(R.layout.mrgs_activity_showcase);

        final ShowcaseFragment fragment = new ShowcaseFragment();

        final ShowcaseImpl showcase = (ShowcaseImpl) MRGSShowcase.getInstance();
        // The activity does not keep the presenter. It gets the fragment and the shared showcase,
        // and the fragment later reads a presenter back through its own presenter field.
        new ShowcasePresenter(fragment, showcase);

        final FragmentManager supportFragmentManager = getSupportFragmentManager();
        final FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        final int containerId = R.id.content_frame;
        final String showcaseTag = ShowcaseFragment.TAG;
        // replace, rather than add, leaves only this one fragment in content_frame, found by
        // ShowcaseFragment.TAG.
        transaction.replace(containerId, fragment, showcaseTag);
        transaction.commit();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mainHandler.postDelayed(new ImmersiveModeRunnable(this), 250L);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A fresh fragment and presenter are built and swapped in, so the screen is rebuilt with
        // resources for the new configuration.
        final ShowcaseFragment fragment = new ShowcaseFragment();

        final ShowcaseImpl showcase = (ShowcaseImpl) MRGSShowcase.getInstance();
        new ShowcasePresenter(fragment, showcase);

        final FragmentManager supportFragmentManager = getSupportFragmentManager();
        final FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        final int containerId = R.id.content_frame;
        final String showcaseTag = ShowcaseFragment.TAG;
        transaction.replace(containerId, fragment, showcaseTag);
        transaction.commit();
    }
}
