/*
 * Passes every window-insets callback on to HtmlAdvertDialog.applyInsets together with the owner
 * dialog and view, then returns the same insets object, so none are consumed here.
 */
package games.my.mrgs.advertising.internal;

import android.view.View;
import android.view.WindowInsets;

import androidx.annotation.NonNull;

public final class WindowInsetsListenerAlt implements View.OnApplyWindowInsetsListener {

    @NonNull
    public final HtmlAdvertDialog owner;

    public WindowInsetsListenerAlt(@NonNull HtmlAdvertDialog owner) {
        this.owner = owner;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        HtmlAdvertDialog.applyInsets(owner, view, windowInsets);
        return windowInsets;
    }
}
