/*
 * Runnable that, when run, hands its stored MRGSError to the callback of its RequestHolder, so an
 * error report can be queued on a thread instead of being made inline.
 */
package games.my.mrgs.coppa.internal;

import games.my.mrgs.MRGSError;

public final class ErrorDispatcher implements Runnable {

	public final RequestHolder target;
	public final MRGSError error;

	public ErrorDispatcher(RequestHolder target, MRGSError error) {this.target = target; this.error = error;}

	@Override
	public final void run() {
		target.callback.onError(error);
	}
}
