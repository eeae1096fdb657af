package games.my.mrgs.authentication.internal;

/** The screen that shows a login page (fragment or custom-tab activity); its controller closes it. */
public interface WebViewInterface {
    void dismiss();
}
