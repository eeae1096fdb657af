/*
 * Pairs a label with the owner clock's elapsedRealtime() reading taken when the object is created.
 */
package app.media;

import com.google.android.gms.measurement.internal.zzpg;

public final class TimestampedLabel {

    public final String label;
    public final long createdAtMillis;

    public TimestampedLabel(zzpg owner, String label) {
        this.label = label;
        this.createdAtMillis = owner.n().elapsedRealtime();
    }

}
