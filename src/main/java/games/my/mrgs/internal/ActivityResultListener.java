/*
 * Contract for receiving an activity's result, with its request code, result code and returned
 * Intent.
 */
package games.my.mrgs.internal;

import android.content.Intent;

public interface ActivityResultListener {
	/**
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
