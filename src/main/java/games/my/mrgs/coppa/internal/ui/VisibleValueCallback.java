/*
 * Receives the JavaScript result from KeyboardLayoutListener, which is the distance from the first
 * text or email input's bottom edge to the window bottom, and forwards it to the dialog's
 * setInputKeyboardOffsetIfNeed along with the keyboard height captured when the script was
 * started.
 */
package games.my.mrgs.coppa.internal.ui;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import games.my.mrgs.MRGSLog;

public final class VisibleValueCallback implements ValueCallback {
    public final KeyboardLayoutListener listener;
    public final int keyboardHeight;

    public VisibleValueCallback(KeyboardLayoutListener listener, int keyboardHeight) {
        this.listener = listener;
        this.keyboardHeight = keyboardHeight;
    }


    @Override
    public final void onReceiveValue(Object inputBottomBound) {
        // WebView hands back the result as a JSON string, so the cast holds.
        String inputBottomCoordinate = (String) inputBottomBound;
        MRGSLog.d("Coppa web view visible value: " + inputBottomCoordinate);

        if (listener.dialog.isJsValueExist(inputBottomCoordinate)) {
            // The value may be fractional; it is parsed as a double and truncated, so "212.7"
            // becomes 212.
            int input = (int) Double.parseDouble(inputBottomCoordinate);

            WebView webView = listener.webView;
            int keyboardHeight = this.keyboardHeight;
            listener.dialog.setInputKeyboardOffsetIfNeed(webView, keyboardHeight, input);
        }
    }
}
