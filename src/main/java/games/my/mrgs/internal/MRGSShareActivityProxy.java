/*
 * Callers use start to put the share options and a ResultReceiver into the intent. onCreate reads
 * them back, builds the send intent in createChooser and opens the chooser for a result, and
 * onActivityResult then waits for the chooser to close. finishWithResult is the single exit from
 * the activity: it sends the code once, clears the receiver so that a later call sends nothing,
 * and finishes. The resultReceiver field is the only state that these callbacks share.
 */
package games.my.mrgs.internal;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSShareOptions;
import games.my.mrgs.internal.utils.ShareUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Invisible activity that opens the system share chooser for MRGSApplication.share and reports
 * the chooser's result code to the ResultReceiver it was started with (also when the chooser
 * can't be opened, so the share flow always ends). The chooser tells MRGSShareBroadcastReceiver
 * which target the user picked.
 */
public final class MRGSShareActivityProxy extends Activity {
	private static final String EXTRA_SHARE_OPTIONS = "games.my.mrgs.share.SHARE_OPTIONS";
	private static final String EXTRA_RESULT_RECEIVER = "games.my.mrgs.share.RESULT_RECEIVER";
	/**
	 * This code has two uses. onActivityResult matches it against the request code, and
	 * createChooser uses it as the request code of the PendingIntent. Because of
	 * FLAG_UPDATE_CURRENT, repeated shares reuse one pending broadcast instead of adding new ones.
	 */
	private static final int SHARE_REQUEST_CODE = 0x5348;

	/**
	 * It is set in onCreate and cleared after the first send, so one activity instance reports at
	 * most one result.
	 */
	@Nullable
	private ResultReceiver resultReceiver;

	public static void start(@NonNull Context context, @NonNull MRGSShareOptions shareOptions,
							 @NonNull ResultReceiver resultReceiver) {
		Intent intent = new Intent(context, MRGSShareActivityProxy.class);
		intent.putExtra(EXTRA_SHARE_OPTIONS, shareOptions);
		intent.putExtra(EXTRA_RESULT_RECEIVER, resultReceiver);
		// Starting an activity from a non-Activity context, such as an application context, needs
		// FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (RuntimeException e) {
			MRGSLog.error("MRGSShareActivityProxy couldn't be started", e);
			// No activity exists to call finishWithResult, so the receiver is told directly that
			// the share was cancelled, and the caller's flow still ends.
			resultReceiver.send(Activity.RESULT_CANCELED, null);
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is read before the re-creation check, so a re-created instance can still
		// report the chooser's result.
		resultReceiver = getIntent().getParcelableExtra(EXTRA_RESULT_RECEIVER);
		// After a re-creation the chooser is already open; its result still comes here.
		if (savedInstanceState != null) return;

		MRGSShareOptions shareOptions = getIntent().getParcelableExtra(EXTRA_SHARE_OPTIONS);
		// Without options there is nothing to share; the caller gets RESULT_CANCELED at once.
		if (shareOptions == null) {
			finishWithResult(Activity.RESULT_CANCELED);
			return;
		}
		try {
			// FileProvider.getUriForFile throws IllegalArgumentException for a file outside the
			// provider's configured paths. That exception lands in this catch, so the caller gets
			// RESULT_CANCELED.
			startActivityForResult(createChooser(shareOptions), SHARE_REQUEST_CODE);
		} catch (RuntimeException e) {
			MRGSLog.error("MRGSShareActivityProxy couldn't open the share dialog", e);
			finishWithResult(Activity.RESULT_CANCELED);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for other request codes are ignored, and the activity stays open until the
		// chooser's own code arrives.
		if (requestCode == SHARE_REQUEST_CODE) {
			finishWithResult(resultCode);
		}
	}

	/**
	 * Nulling the receiver after sending makes repeated calls harmless, for example a failure path
	 * followed by a late onActivityResult.
	 */
	private void finishWithResult(int resultCode) {
		if (resultReceiver != null) {
			resultReceiver.send(resultCode, null);
			resultReceiver = null;
		}
		finish();
	}

	@NonNull
	private Intent createChooser(@NonNull MRGSShareOptions shareOptions) {
		ArrayList<Uri> uris = new ArrayList<>();
		List<String> files = shareOptions.getFiles();
		// The FileProvider authority is looked up only when there are files to turn into content
		// URIs.
		if (!files.isEmpty()) {
			String authority = ShareUtils.getFileProviderAuthority(this);
			for (String path : files) {
				uris.add(FileProvider.getUriForFile(this, authority, new File(path)));
			}
		}

		Intent share;
		if (uris.size() > 1) {
			share = new Intent(Intent.ACTION_SEND_MULTIPLE);
			share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			share.setType("*/*");
		} else if (uris.size() == 1) {
			share = new Intent(Intent.ACTION_SEND);
			share.putExtra(Intent.EXTRA_STREAM, uris.get(0));
			String type = getContentResolver().getType(uris.get(0));
			share.setType(type != null ? type : "*/*");
		} else {
			share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
		}
		if (!uris.isEmpty()) {
			// The target app receives content URIs, not file paths, so it needs this read grant to
			// open them.
			share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		if (shareOptions.getSubject() != null) {
			share.putExtra(Intent.EXTRA_SUBJECT, shareOptions.getSubject());
		}
		if (shareOptions.getText() != null) {
			share.putExtra(Intent.EXTRA_TEXT, shareOptions.getText());
		}
		List<String> recipients = shareOptions.getEmailRecipients();
		if (!recipients.isEmpty()) {
			share.putExtra(Intent.EXTRA_EMAIL, recipients.toArray(new String[0]));
		}

		// The chooser fills the chosen component into this broadcast, so it must be mutable.
		Intent chosen = new Intent(this, MRGSShareBroadcastReceiver.class);
		PendingIntent callback = PendingIntent.getBroadcast(this, SHARE_REQUEST_CODE, chosen,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
		// Passing the IntentSender makes the chooser send the chosen component to
		// MRGSShareBroadcastReceiver, while the activity result still reaches onActivityResult.
		return Intent.createChooser(share, shareOptions.getTitle(), callback.getIntentSender());
	}
}
