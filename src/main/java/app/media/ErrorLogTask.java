/*
 * Runs one of two jobs, chosen by which constructor was used. Kind 1 forwards its message, level,
 * cause, payload and map to a ScopeRef callback. Kind 0 builds a short log line: a level
 * character, a per-process flag and a number, all cached on the zzgu generator, followed by the
 * formatted message. It keeps one sampled line in SharedPreferences through the store's
 * errorSample, and each new line replaces the stored one with a chance that shrinks as the count
 * grows. Nothing is recorded until the shared store is initialized.
 */
package app.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.ProcessUtils;
import com.google.android.gms.measurement.internal.zzal;
import com.google.android.gms.measurement.internal.zzgu;
import com.google.android.gms.measurement.internal.zzhf;
import com.google.android.gms.measurement.internal.zzic;
import com.google.android.gms.measurement.internal.zzpp;

import java.io.IOException;
import java.util.Map;

public final class ErrorLogTask implements Runnable {

    public final int kind;
    public final Object target;
    public final Object cause;
    public final Object payload;
    public final Object owner;
    public final String message;
    public final int level;

    /**
     * Kind 1: the map is kept in owner and reaches the callback as its last argument.
     */
    public ErrorLogTask(String message, ScopeRef target, int level, IOException cause, byte[] payload, Map owner) {
        this.kind = 1;
        Preconditions.checkNotNull(target);
        this.target = target;
        this.level = level;
        this.cause = cause;
        this.payload = payload;
        this.message = message;
        this.owner = owner;
    }


    /**
     * Kind 0: owner is the zzgu generator whose c and d fields cache parts of the line's header.
     */
    public ErrorLogTask(zzgu owner, int level, String message, Object target, Object cause, Object payload) {
        this.kind = 0;
        this.level = level;
        this.message = message;
        this.target = target;
        this.cause = cause;
        this.payload = payload;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                zzgu generator = (zzgu) this.owner;
                SharedStore sharedStore = ((zzic) generator.a).e;
                zzic.h(sharedStore);
                SharedStore store = sharedStore;
                if (store.initialized) {
                    // The flag is worked out once per generator: 'C' when analytics.e is true, 'c'
                    // otherwise.
                    if (generator.c == '\0') {
                        zzic localService = (zzic) generator.a;
                        zzal analytics = localService.d;

                        // Checks e again inside the lock, so concurrent tasks decide the process
                        // match only once.
                        if (analytics.e == null) {
                            synchronized (analytics) {
                                if (analytics.e == null) {
                                    ApplicationInfo applicationInfo;
                                    String myProcess = ProcessUtils.getMyProcessName();

                                    zzic service = (zzic) analytics.a;

                                    Context context = service.a;
                                    applicationInfo = context.getApplicationInfo();

                                    String myProcessName = myProcess;
                                    if (applicationInfo != null) {
                                        String processName = applicationInfo.processName;

                                        // e becomes true only when the application's process name
                                        // equals the current process name.
                                        if (processName != null && processName.equals(myProcessName)) {
                                            analytics.e = true;
                                        } else {
                                            analytics.e = false;
                                        }
                                    }
                                    // A null applicationInfo leaves e unset; it then defaults to
                                    // true and a warning is logged.
                                    if (analytics.e == null) {
                                        analytics.e = true;
                                        zzgu logger = service.f;
                                        zzic.j(logger);
                                        logger.f.a("My process not in the list of running processes");
                                    }
                                }
                            }
                        }

                        if (analytics.e) {
                            generator.c = 'C';
                        } else {
                            generator.c = 'c';
                        }
                    }

                    // A negative d marks the number as unset; it is filled once after k0() and
                    // reused for later lines.
                    if (generator.d < 0L) {
                        ((zzic) generator.a).d.k0();

                        long version = 133005L;
                        generator.d = version;
                    }

                    int logLevel = this.level;
                    char flag = generator.c;
                    long minTime = generator.d;

                    String messageContent = this.message;
                    Object sender = this.target;
                    Object throwable = this.cause;

                    Object extra = this.payload;

                    // The level is used directly as an index, so it must lie between 0 and 8; any
                    // other value throws StringIndexOutOfBoundsException.
                    char levelMapper = "01VDIWEA?".charAt(logLevel);

                    String formattedMessage = zzgu.q0(true, messageContent, sender, throwable, extra);

                    // Header size: one level character, the leading '2', the flag, the digits of
                    // the number and the ':'.
                    int capacity = String.valueOf(levelMapper).length() + 1 + String.valueOf(flag).length() + String.valueOf(minTime).length() + 1;

                    int length = formattedMessage.length();
                    StringBuilder builder = new StringBuilder(capacity + length);
                    builder.append("2").append(levelMapper).append(flag).append(minTime).append(":").append(formattedMessage);
                    String value = builder.toString();

                    // A line of up to 1024 characters is kept whole; a longer one is replaced by
                    // at most the first 1024 characters of the raw message, without the header.
                    if (value.length() <= 1024) {
                        messageContent = value;
                    } else {
                        String fromIndex = messageContent.substring(0, Math.min(1024, messageContent.length()));
                        messageContent = fromIndex;
                    }

                    zzhf sampler = store.errorSample;
                    // Without a sampler the line is dropped.
                    if (sampler == null) {

                        return;
                    } else {
                        String name = sampler.c;
                        SharedStore localStore = sampler.e;
                        localStore.checkReady();
                        long unset = 0L;

                        // A stored value of 0 under key a makes the sampler call a() before
                        // sampling.
                        if (sampler.e.getPreferences().getLong(sampler.a, unset) == unset) {
                            sampler.a();
                        }

                        String str = messageContent;
                        if (messageContent == null) {
                            str = "";
                        }

                        SharedPreferences prefs = localStore.getPreferences();
                        String count = sampler.b;
                        long event = prefs.getLong(count, unset);
                        // With no count yet, the line is stored and the count set to 1.
                        if (event <= unset) {
                            SharedPreferences.Editor editor = localStore.getPreferences().edit();
                            editor.putString(name, str);
                            editor.putLong(count, 1L);
                            editor.apply();
                            return;
                        } else {
                            zzic collectorService = (zzic) localStore.service;
                            zzpp randomSource = collectorService.i;
                            zzic.h(randomSource);
                            // Sampling with a reservoir of one: a non-negative random long below
                            // MAX_VALUE / newCount keeps the new line with a chance of about
                            // 1/newCount. For example, after 3 lines newCount is 4, so about a
                            // quarter of draws replace the stored line; the count advances every
                            // time.
                            long newKey = randomSource.c1().nextLong() & Long.MAX_VALUE;
                            long newCount = event + 1L;
                            long threshold = Long.MAX_VALUE / newCount;
                            SharedPreferences.Editor editor = localStore.getPreferences().edit();
                            if (newKey < threshold) {
                                editor.putString(name, str);
                            }
                            editor.putLong(count, newCount);
                            editor.apply();
                        }
                    }

                } else {
                    // Priority 6 is Log.ERROR; the warning goes under the generator's tag.
                    String tag = generator.p0();
                    Log.println(6, tag, "Persisted config not initialized. Not logging error/warn");
                }
                break;
            default:
                // cause and payload are cast here, so they must be a Throwable and a byte array,
                // or null.
                ScopeRef callback = (ScopeRef) this.target;
                callback.onResult(
                        this.message,
                        this.level,
                        (Throwable) this.cause,
                        (byte[]) this.payload,
                        (Map) this.owner
                );
                break;
        }
    }

}
