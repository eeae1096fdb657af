package games.my.mrgs.advertising.internal;

import android.app.DialogFragment;

/**
 * Base of the full-screen advert dialogs shown over the current activity.
 */
public abstract class BaseFragment extends DialogFragment {
}
