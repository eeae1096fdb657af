package games.my.mrgs.internal;

import androidx.annotation.Nullable;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSShareResult;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.BiConsumer;

/**
 * Ends one share dialog of MRGSApplicationImpl. Both MRGSShareBroadcastReceiver (target chosen)
 * and the share activity's ResultReceiver (dialog closed) report to it; only the first report
 * counts. It clears the running flag and hands the result to the app's consumer on the UI thread.
 */
final class ShareListener implements BiConsumer<MRGSShareResult, MRGSError> {
	private final MRGSApplicationImpl application;
	@Nullable
	private final BiConsumer<MRGSShareResult, MRGSError> shareResultConsumer;
	private boolean delivered;

	ShareListener(MRGSApplicationImpl application,
				  @Nullable BiConsumer<MRGSShareResult, MRGSError> shareResultConsumer) {
		this.application = application;
		this.shareResultConsumer = shareResultConsumer;
	}

	@Override
	public void accept(MRGSShareResult result, MRGSError error) {
		synchronized (this) {
			if (delivered) return;
			delivered = true;
		}
		if (MRGSShareBroadcastReceiver.shareResultListener == this) {
			MRGSShareBroadcastReceiver.shareResultListener = null;
		}
		application.isShareDialogRunning = false;
		if (shareResultConsumer != null) {
			MRGSThreadUtil.runOnUiThread(() -> shareResultConsumer.accept(result, error));
		}
	}
}
