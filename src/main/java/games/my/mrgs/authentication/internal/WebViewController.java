package games.my.mrgs.authentication.internal;

import android.os.Bundle;

import androidx.annotation.Nullable;

/** The login logic behind a login screen: the page to open and what its redirects mean. */
public interface WebViewController {
    String getUrl();

    /** True when the url ended the login (the screen then closes). */
    boolean shouldOverrideUrlLoading(String url);

    void dismiss();

    void saveStateToBundle(Bundle state);

    @Nullable
    String getCustomTabPackage();
}
