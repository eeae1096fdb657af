/*
 * App-level lifecycle notifications: created, destroyed, stopped, resumed and paused.
 */
package games.my.mrgs.internal;

public interface LifecycleCallbacks {
		void onAppCreated();

		void onAppDestroyed();

		void onAppStopped();

        void onAppResumed();

        void onAppPaused();
    }
