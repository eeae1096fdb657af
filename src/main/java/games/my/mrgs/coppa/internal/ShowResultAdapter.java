package games.my.mrgs.coppa.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSError;
import games.my.mrgs.coppa.MRGSCOPPA;
import games.my.mrgs.coppa.MRGSCOPPAShowResult;

/**
 * Adapts the two-method show listener to one optional callback that takes a result and an error
 * together. A failure arrives as (null, error) and a finished show as (result, null). Because the
 * result itself may be null, the callback can only tell a failure by a non-null error. When no
 * callback was given, both methods do nothing.
 */
public final class ShowResultAdapter implements MRGSCOPPA.OnShowResultListener {

	@Nullable public final MRGSCOPPA.OnShowResultCallback callback;
	public ShowResultAdapter(@Nullable MRGSCOPPA.OnShowResultCallback callback) {this.callback = callback;}

	@Override
	public final void onShowFailed(@NonNull MRGSError error) {
		if (callback != null)
			callback.onShowResult(null, error);
	}

	@Override
	public final void onShowFinished(@Nullable MRGSCOPPAShowResult result) {
		if (callback != null)
			callback.onShowResult(result, null);
	}
}
