/*
 * Contract for receiving activity and whole-app lifecycle events: start, stop, resume, pause, app
 * start and app close.
 */
package games.my.mrgs.internal;

import android.app.Activity;

public interface ActivityLifecycleListener {
	void onStart();

	void onStop();

	void onActivityResumed(Activity activity);

	void onActivityPaused();

	void onAppStart(Activity activity);

	void onAppClosed();
}
