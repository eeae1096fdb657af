/*
 * Sends each console message from the page's scripts to the debug log, then returns whatever the
 * default WebChromeClient handling returns.
 */
package games.my.mrgs.coppa.internal.ui;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

public final class ConsoleLogChromeClient extends WebChromeClient {

	@Override
	public boolean onConsoleMessage(ConsoleMessage cm) {
		Log.d("MRGSCoppaDialog", "onConsoleMessage " + String.format("", cm.messageLevel(), cm.message()));
		return super.onConsoleMessage(cm);
	}
}
