package games.my.mrgs;

import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * What MRGSApplication.share offers to the system share dialog: texts, files (paths served through
 * the app's FileProvider) and e-mail recipients. Parcelable, so it can travel to the share
 * activity.
 */
public abstract class MRGSShareOptions implements Parcelable {

	@Nullable
	public abstract String getTitle();

	@Nullable
	public abstract String getSubject();

	@Nullable
	public abstract String getText();

	@NonNull
	public abstract List<String> getFiles();

	@NonNull
	public abstract List<String> getEmailRecipients();

	public interface Builder {
		@NonNull
		Builder setTitle(@Nullable String title);

		@NonNull
		Builder setSubject(@Nullable String subject);

		@NonNull
		Builder setText(@Nullable String text);

		@NonNull
		Builder setFiles(@Nullable List<String> files);

		@NonNull
		Builder setEmailRecipients(List<String> emailRecipients);

		@NonNull
		MRGSShareOptions build();
	}
}
