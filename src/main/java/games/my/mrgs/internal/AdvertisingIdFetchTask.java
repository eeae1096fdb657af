/*
 * Looks up the advertising ID through the provider on whatever thread runs this task, then reports
 * the outcome to the callback on the main thread. On success the callback gets the ID string. A
 * missing class (NoClassDefFoundError) is reported as a ClassNotFoundException with the same
 * message and cause. Any other Exception is passed through unchanged. Each failure is logged
 * verbosely before the callback is posted.
 */
package games.my.mrgs.internal;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSDevice;
import games.my.mrgs.internal.identifier.AdvertisingIdProvider;
import games.my.mrgs.internal.identifier.DefaultAdvertisingIdProvider;
import games.my.mrgs.utils.TaskRunner;

public final class AdvertisingIdFetchTask implements Runnable {

	@NonNull
	public final AdvertisingIdProvider provider;
	@NonNull
	public final Context context;
	@NonNull
	public final MRGSDevice.AdvertisingIdCallback callback;

	public AdvertisingIdFetchTask(@NonNull DefaultAdvertisingIdProvider provider, @NonNull Context context, @NonNull MRGSDevice.AdvertisingIdCallback callback) {
		this.provider = provider;
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void run() {
		try {
			// A null info object makes getId() throw NullPointerException, which lands in the
			// generic Exception branch below.
			final String advertisingId = provider.getAdvertisingInfo(context).getId();
			TaskRunner.postToMainThread(new Runnable() {
				@Override
				public void run() {
					callback.onSuccess(advertisingId);
				}
			});
		} catch (final NoClassDefFoundError e) {
			// NoClassDefFoundError is an Error rather than an Exception, so it needs its own
			// catch; it is converted so onFailure still receives an Exception.
			Log.v("MRGSDevice", "#getAdvertisingId failed, cause: " + e.getMessage());
			TaskRunner.postToMainThread(new Runnable() {
				@Override
				public void run() {
					callback.onFailure(new ClassNotFoundException(e.getMessage(), e.getCause()));
				}
			});
		} catch (final Exception e) {
			Log.v("MRGSDevice", "#getAdvertisingId, fail to retrieve advertising ID: " + e.getMessage());
			TaskRunner.postToMainThread(new Runnable() {
				@Override
				public void run() {
					callback.onFailure(e);
				}
			});
		}
	}
}
