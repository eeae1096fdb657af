/*
 * Carries a share request's title, subject, text, file list and email recipients as an immutable
 * Parcelable. BuilderImpl collects the values, replaces missing lists with empty ones and hands
 * itself to the constructor, which copies the lists. Getters copy again, so callers cannot change
 * the stored lists. writeToParcel and the Parcel constructor must keep the same field order, and
 * CREATOR rebuilds instances through ShareOptionsCreator.
 */
package games.my.mrgs.internal;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import games.my.mrgs.MRGSShareOptions;

import java.util.ArrayList;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class ShareOptionsImpl extends MRGSShareOptions {
    /**
     * Parcelable lookup field used to recreate instances; ShareOptionsCreator calls the
     * two-argument constructor.
     */
    public static final Parcelable.Creator<ShareOptionsImpl> CREATOR = new ShareOptionsCreator();

    @Nullable
    private final String title;
    @Nullable
    private final String subject;
    @Nullable
    private final String text;
    @NonNull
    private final List<String> files;
    @NonNull
    private final List<String> emailRecipients;

    /**
     * The creator argument is ignored; this only delegates to the Parcel constructor.
     */
    public ShareOptionsImpl(Parcel in, ShareOptionsCreator creator) {
        this(in);
    }

    @VisibleForTesting
    public ShareOptionsImpl(@NonNull BuilderImpl builder) {
        title = builder.title;
        subject = builder.subject;
        text = builder.text;
        // Copies the lists, so changes the caller makes after build() to lists passed to the
        // setters do not reach this object; build() has already made both non-null.
        files = new ArrayList<>(builder.files);
        emailRecipients = new ArrayList<>(builder.emailRecipients);
    }

    private ShareOptionsImpl(Parcel in) {
        // Must read in the same order writeToParcel writes: title, subject, text, files,
        // recipients.
        title = in.readString();
        subject = in.readString();
        text = in.readString();
        files = in.createStringArrayList();
        emailRecipients = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns a new list on each call, so changing it leaves this object unchanged.
     */
    @Override
    @NonNull
    public List<String> getEmailRecipients() {
        return new ArrayList<>(emailRecipients);
    }

    @Override
    @NonNull
    public List<String> getFiles() {
        return new ArrayList<>(files);
    }

    @Nullable
    @Override
    public String getSubject() {
        return subject;
    }

    @Nullable
    @Override
    public String getText() {
        return text;
    }

    @Nullable
    @Override
    public String getTitle() {
        return title;
    }

    @NonNull
    @Override
    public String toString() {
        return "MRGSShareOptions{" +
                "title='" + title + '\'' +
                ", subject='" + subject + '\'' +
                ", text='" + text + '\'' +
                ", files=" + files +
                ", emailRecipients=" + emailRecipients +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(subject);
        dest.writeString(text);
        dest.writeStringList(files);
        dest.writeStringList(emailRecipients);
    }

    public static final class BuilderImpl implements Builder {
        private String title;
        private String subject;
        private String text;
        private List<String> files;
        private List<String> emailRecipients;

        @NonNull
        @Override
        public MRGSShareOptions build() {
            // Missing lists are replaced by empty ones stored in the builder itself, so the
            // constructor never copies null.
            if (files == null) {
                files = new ArrayList<>();
            }

            if (emailRecipients == null) {
                emailRecipients = new ArrayList<>();
            }

            return new ShareOptionsImpl(this);
        }

        /**
         * Keeps the caller's list itself; the copy happens only at build(), so edits made before
         * then are included.
         */
        @NonNull
        @Override
        public Builder setEmailRecipients(List<String> emailRecipients) {
            this.emailRecipients = emailRecipients;
            return this;
        }

        @NonNull
        @Override
        public Builder setFiles(@Nullable List<String> files) {
            this.files = files;
            return this;
        }

        @NonNull
        @Override
        public Builder setSubject(@Nullable String subject) {
            this.subject = subject;
            return this;
        }

        @NonNull
        @Override
        public Builder setText(@Nullable String text) {
            this.text = text;
            return this;
        }

        @NonNull
        @Override
        public Builder setTitle(@Nullable String title) {
            this.title = title;
            return this;
        }
    }
}
