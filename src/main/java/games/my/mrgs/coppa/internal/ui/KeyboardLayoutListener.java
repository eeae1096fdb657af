/*
 * Watches each global layout pass of the WebView's tree to detect the soft keyboard and keep the
 * page's text inputs above it. The keyboard height is inferred by comparing the dialog decor
 * view's height with the window's visible frame. On a change to shown, a script asks the page
 * where its first text or email input ends, and VisibleValueCallback turns that answer into an
 * offset. On a change to hidden, another script resets the offset. The dialog's isKeyboardShow
 * flag records the last state, so each change is acted on once.
 */
package games.my.mrgs.coppa.internal.ui;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;

public final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final CoppaDialog dialog;
    public final View decorView;
    public final WebView webView;

    public KeyboardLayoutListener(CoppaDialog dialog, View decorView, WebView webView) {
        this.dialog = dialog;
        this.decorView = decorView;
        this.webView = webView;
    }

    @Override
    public final void onGlobalLayout() {
        Rect rect = new Rect();
        View decorView = this.decorView;

        int decorViewHeight = decorView.getHeight();
        decorView.getWindowVisibleDisplayFrame(rect);

        // For a decor height of 2280 and a visible frame from 0 to 1440, the keyboard height is
        // 840. Without a keyboard, the frame bottom equals the decor height, which gives 0 whether
        // or not the frame has a top inset.
        int keyboardHeight = decorViewHeight - rect.bottom;
        CoppaDialog dialog = this.dialog;
        WebView webView = this.webView;

        // Get coordinates input bottom border
        if (keyboardHeight > 0) {
            if (!dialog.isKeyboardShow) {
                dialog.isKeyboardShow = true;
                // The flag is set even when the page is still loading, so no query is made for
                // this keyboard showing; another attempt happens only after the keyboard hides and
                // shows again.
                if (webView.getProgress() == 100) {
                    //language=JavaScript
                    String js =
                        "javascript:(" +
                            "function(){" +
                            "var elements = document.querySelectorAll('input');" +
                            "for(var i = 0; i < elements.length; i++){" +
                            "   if(elements[i].type.toLowerCase() == 'text' || elements[i].type.toLowerCase() == 'email'){" +
                            "       return (window.outerHeight - elements[i].getBoundingClientRect().bottom);" +
                            "   }" +
                            "};" +
                            "})()";

                    // The script returns for the first matching input only. With no such input it
                    // yields undefined, which arrives as "null" and is ignored by isJsValueExist.
                    webView.evaluateJavascript(
                            js, new VisibleValueCallback(KeyboardLayoutListener.this, keyboardHeight));
                }
            }
        } else if (dialog.isKeyboardShow) {
            // The flag is cleared even if the page has not loaded, which keeps the state in step
            // with the keyboard.
            dialog.isKeyboardShow = false;

            if (webView.getProgress() == 100) {
                //language=JavaScript
                String js =
                    "javascript:(" +
                        "function(){" +

                        "var elements = document.querySelectorAll('input');" +

                        "for(var i = 0; i < elements.length; i++){" +
                        "   if(elements[i].type.toLowerCase() == 'text' || elements[i].type.toLowerCase() == 'email'){" +
                        "      document.firstElementChild.style.bottom = 0 + 'px';" +
                        "   }" +
                        "};" +

                    "})()";

                // Running the script through a javascript: URL resets the root element's bottom to
                // 0px, undoing the offset applied when the keyboard appeared.
                webView.loadUrl(js, null);
            }
        }
    }

}
