/*
 * Runs one deferred action chosen by an integer kind, casting the three untyped slots first,
 * second and third to whatever that branch reads. Kinds 2 to 10 do measurement work: routing
 * properties, attributes and events to the manager held by a zzjd, settling a queued upload batch
 * in the upload_queue table, fetching an app instance id over a remote binder, and completing a
 * job. Kinds 11 to 17 handle ad-session teardown, session errors and load failures, 18 to 21 feed
 * task and queue plumbing, and 19 toggles constraint proxy components. Callers must use the
 * constructor that puts each argument in the slot its kind reads; any unlisted kind runs the
 * default branch.
 */
package app.dispatch;

import android.app.job.JobParameters;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.work.impl.background.systemalarm.ConstraintProxy;
import androidx.work.impl.background.systemalarm.ConstraintProxyUpdateReceiver;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.Clock;
import com.google.android.gms.internal.measurement.zzaa;
import com.google.android.gms.internal.measurement.zzc;
import com.google.android.gms.internal.measurement.zzcu;
import com.google.android.gms.internal.measurement.zzd;
import com.google.android.gms.measurement.internal.zzaf;
import com.google.android.gms.measurement.internal.zzah;
import com.google.android.gms.measurement.internal.zzbe;
import com.google.android.gms.measurement.internal.zzbg;
import com.google.android.gms.measurement.internal.zzgb;
import com.google.android.gms.measurement.internal.zzgu;
import com.google.android.gms.measurement.internal.zzht;
import com.google.android.gms.measurement.internal.zzic;
import com.google.android.gms.measurement.internal.zzjd;
import com.google.android.gms.measurement.internal.zzjk;
import com.google.android.gms.measurement.internal.zzjm;
import com.google.android.gms.measurement.internal.zzlj;
import com.google.android.gms.measurement.internal.zzlt;
import com.google.android.gms.measurement.internal.zznl;
import com.google.android.gms.measurement.internal.zznp;
import com.google.android.gms.measurement.internal.zznt;
import com.google.android.gms.measurement.internal.zzpg;
import com.google.android.gms.measurement.internal.zzpj;
import com.google.android.gms.measurement.internal.zzpk;
import com.google.android.gms.measurement.internal.zzpl;
import com.google.android.gms.measurement.internal.zzpp;
import com.google.android.gms.measurement.internal.zzr;
import com.iab.omid.library.appodeal.adsession.AdSession;
import com.iab.omid.library.appodeal.adsession.ErrorType;

import media.BackoffState;
import media.MeasurementDatabase;
import app.media.SharedStore;

import app.adapter.WorkGenerationalId;
import download.LegacyDownloader;
import service.ServiceBinder;
import tasks.TaskHost;
import tasks.TaskRequest;
import tasks.TaskStore;
import signal.SignalSource;
import queue.TaskQueue;
import value.ValueProvider;
import value.ValueConsumer;
import future.FutureBoolean;

import io.bidmachine.r2_2;
import io.bidmachine.rendering.model.v0_2;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runnable that performs one of several deferred tasks, selected by {@code kind}.
 */
public final class DispatchRunnable implements Runnable {
    /**
     * Selects the switch branch in run; it is final, so one instance always performs the same
     * action however often it runs.
     */
    public final int kind;
    /**
     * The three slots carry per-kind arguments, and their real types are fixed only by the casts
     * in each case, so a mismatched slot throws ClassCastException when run, not when built.
     */
    public Object first;
    public Object second;
    public Object third;

    /**
     * Leaves all three slots null, so kinds whose branches cast a slot and then dereference it
     * need those slots assigned before run.
     */
    public DispatchRunnable(int kind) {
        this.kind = kind;
    }

    /**
     * Stores its arguments rotated: the first argument goes to third, the second to first and the
     * third to second, so callers must pass values in the order this mapping expects for their
     * kind.
     */
    public DispatchRunnable(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.third = first;
        this.first = second;
        this.second = third;
    }

    /**
     * Stores the three objects in the same order as their parameters.
     */
    public DispatchRunnable(Object first, boolean secondBool, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        // Each case reads only the slots it needs; the casts define the contract between the
        // constructor used and the kind given.
        switch (kind) {
            case 0:
                ((TaskHost) first).handler.submit((TaskRequest) second, (LegacyDownloader) third);
                break;
            case 1:
                ((ServiceBinder) third).onServiceConnected((ComponentName) first, (IBinder) second);
                break;
            case 2: {
                // For kind 2 the property is tested on c.zza(): null routes it to Y, anything else
                // to X, both with the same app, after A has been called on the manager.
                zzr app = (zzr) second;
                zzpg manager = ((zzjd) third).a;
                manager.A();
                zzah property = (zzah) first;
                if (property.c.zza() == null) {
                    manager.Y(property, app);
                } else {
                    manager.X(property, app);
                }
                break;
            }
            case 3: {
                // Kind 3 logs one event through the manager, possibly rewritten by a per-app
                // evaluator, and possibly followed by extra events that the evaluator created.
                zzbg event = (zzbg) first;
                zzr app = (zzr) second;
                zzjd service = (zzjd) third;
                zzpg manager = service.a;
                // A "_cmp" event whose non-empty params carry "_cis" equal to "referrer broadcast"
                // or "referrer API" is renamed to "_cmpx", keeping its params and its c and d
                // fields; every other event passes through unchanged.
                if ("_cmp".equals(event.a)) {
                    zzbe params = event.b;
                    if (params != null) {
                        BaseBundle bundle = params.a;
                        if (bundle.size() != 0) {
                            String source = bundle.getString("_cis");
                            if ("referrer broadcast".equals(source) || "referrer API".equals(source)) {
                                manager.d().l.b(event.toString(), "Event has been filtered ");
                                event = new zzbg("_cmpx", params, event.c, event.d);
                            }
                        }
                    }
                }
                String eventName = event.a;
                zzht configs = manager.a;
                zzpk utils = manager.g;
                zzpg.S(configs);
                String appId = app.a;
                // An empty or null app id skips the lookup, so evaluator is null and the event is
                // logged as is; a missing map entry has the same effect.
                zzc evaluator = TextUtils.isEmpty(appId) ? null : (zzc) configs.j.get(appId);
                if (evaluator != null) {
                    boolean applied = false;
                    try {
                        zzpg.S(utils);
                        // Converts the event params into a map for the evaluator; the name passed
                        // in comes from zzlt.b and falls back to the raw event name when that
                        // returns null.
                        HashMap params = zzpk.Q0(event.b.T0(), true);
                        String evaluatedName = zzlt.b(eventName, zzjm.c, zzjm.a);
                        if (evaluatedName == null) {
                            evaluatedName = eventName;
                        }
                        applied = evaluator.zzb(new zzaa(evaluatedName, event.d, params));
                    } catch (zzd e) {
                        manager.d().f.c(app.b, "EES error. appId, eventName", eventName);
                    }
                    // Every branch calls A on the manager just before h; the order is kept for
                    // each logged event, including each created one.
                    if (applied) {
                        // When zzc reports an edit, the edited event taken from zze().zzc()
                        // replaces the original rather than being logged in addition to it.
                        if (evaluator.zzc()) {
                            manager.d().n.b(eventName, "EES edited event");
                            zzpg.S(utils);
                            zzbg editedEvent = zzpk.j0(evaluator.zze().zzc());
                            manager.A();
                            manager.h(editedEvent, app);
                        } else {
                            manager.A();
                            manager.h(event, app);
                        }
                        // Created events are logged after the main event, in list order, each
                        // converted through zzpk.j0 first.
                        if (evaluator.zzd()) {
                            for (zzaa createdEvent : (List<zzaa>) evaluator.zze().zzf()) {
                                manager.d().n.b(createdEvent.zzb(), "EES logging created event");
                                zzpg.S(utils);
                                zzbg loggedEvent = zzpk.j0(createdEvent);
                                manager.A();
                                manager.h(loggedEvent, app);
                            }
                        }
                    } else {
                        manager.d().n.b(eventName, "EES was not applied to event");
                        manager.A();
                        manager.h(event, app);
                    }
                } else {
                    manager.d().n.b(app.a, "EES not loaded for");
                    manager.A();
                    manager.h(event, app);
                }
                break;
            }
            case 4: {
                zzjd service = (zzjd) third;
                // Kind 4, built by the zzjd constructor below, calls A and then c with the event
                // and the origin string.
                service.a.A();
                service.a.c((zzbg) first, (String) second);
                break;
            }
            case 5: {
                zzr app = (zzr) second;
                zzpg manager = ((zzjd) third).a;
                manager.A();
                zzpl attribute = (zzpl) first;
                // A null zza() sends only the attribute's b field to V; otherwise the whole
                // attribute goes to U.
                if (attribute.zza() == null) {
                    manager.V(attribute.b, app);
                } else {
                    manager.U(attribute, app);
                }
                break;
            }
            case 6: {
                // Kind 6 settles one queued upload batch: status.a is its row id, status.b the
                // upload result and status.c an optional linked row id.
                zzjd service = (zzjd) first;
                zzr app = (zzr) second;
                zzaf status = (zzaf) third;
                zzpg manager = service.a;
                manager.A();
                // Throws immediately if the app has no id, before any database access.
                String appId = Preconditions.checkNotNull(app.a);
                HashMap backoffs = manager.E;
                manager.f().f0();
                manager.j0();
                MeasurementDatabase database = manager.c;
                zzpg.S(database);
                long rowId = status.a;
                long signalRowId = status.c;
                database.f0();
                database.g0();
                zzpj batch = null;
                Cursor cursor = null;
                try {
                    // Fetches at most one row by rowId; the column indexes read below follow this
                    // projection order, so adding or reordering columns here must be mirrored in
                    // the getters.
                    cursor = database.getDatabase().query("upload_queue", new String[]{"rowId", "app_id", "measurement_batch", "upload_uri", "upload_headers", "upload_type", "retry_count", "creation_timestamp", "associated_row_id", "last_upload_timestamp"}, "rowId=?", new String[]{String.valueOf(rowId)}, null, null, null, "1");
                    if (cursor.moveToFirst()) {
                        String batchAppId = Preconditions.checkNotNull(cursor.getString(1));
                        byte[] blob = cursor.getBlob(2);
                        String uploadUri = cursor.getString(3);
                        String uploadHeaders = cursor.getString(4);
                        int uploadType = cursor.getInt(5);
                        int retryCount = cursor.getInt(6);
                        long creationTimestamp = cursor.getLong(7);
                        long associatedRowId = cursor.getLong(8);
                        batch = database.buildQueuedBatch(batchAppId, rowId, blob, uploadUri, uploadHeaders, uploadType, retryCount, creationTimestamp, associatedRowId, cursor.getLong(9));
                    }
                } catch (SQLiteException e) {
                    zzgu logger = ((zzic) database.a).f;
                    zzic.j(logger);
                    logger.f.c(rowId, "Error to querying MeasurementBatch from upload_queue. rowId", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // Nothing is deleted or retried when the batch is absent; only a log line records
                // the app id and row id.
                if (batch == null) {
                    manager.d().i.c(appId, "[sgtm] Queued batch doesn't exist. appId, rowId", rowId);
                } else {
                    // The batch destination keys the backoff map, so all batches sent to one
                    // destination share a single backoff entry.
                    String destination = batch.c;
                    int result = status.b;
                    // Result 1 clears backoff for the destination and deletes the batch; every
                    // other result keeps the batch and raises its retry count.
                    if (result == 1) {
                        if (backoffs.containsKey(destination)) {
                            backoffs.remove(destination);
                        }
                        MeasurementDatabase deleteDatabase = manager.c;
                        zzpg.S(deleteDatabase);
                        deleteDatabase.deleteQueuedBatch(Long.valueOf(rowId));
                        manager.d().n.c(appId, "[sgtm] queued batch deleted after successful client upload. appId, rowId", Long.valueOf(rowId));
                        // A positive linked row id triggers a second update; zero or negative
                        // skips it.
                        if (signalRowId > 0) {
                            MeasurementDatabase signalDatabase = manager.c;
                            zzpg.S(signalDatabase);
                            zzic host = (zzic) signalDatabase.a;
                            signalDatabase.f0();
                            signalDatabase.g0();
                            Preconditions.checkNotNull(Long.valueOf(signalRowId));
                            ContentValues values = new ContentValues();
                            values.put("upload_type", (Integer) 1);
                            Clock clock = host.k;
                            zzgu logger = host.f;
                            values.put("creation_timestamp", Long.valueOf(clock.currentTimeMillis()));
                            try {
                                // Only a row matching this id, this app and upload_type 4 is moved
                                // to upload_type 1 with a fresh creation time; any count other
                                // than one is logged, not thrown.
                                if (signalDatabase.getDatabase().update("upload_queue", values, "rowid=? AND app_id=? AND upload_type=?", new String[]{String.valueOf(signalRowId), appId, String.valueOf(4)}) != 1) {
                                    zzic.j(logger);
                                    logger.i.c(appId, "Google Signal pending batch not updated. appId, rowId", Long.valueOf(signalRowId));
                                }
                            } catch (SQLiteException e) {
                                zzic.j(logger);
                                logger.f.d("Failed to update google Signal pending batch. appid, rowId", appId, Long.valueOf(signalRowId), e);
                                // The exception is rethrown after logging, so the update log and
                                // manager.s below are skipped when the update fails.
                                throw e;
                            }
                            manager.d().n.c(appId, "[sgtm] queued Google Signal batch updated. appId, signalRowId", Long.valueOf(signalRowId));
                            manager.s(appId);
                        }
                    } else {
                        // Only result 3 touches backoff: the first failure creates a BackoffState,
                        // later ones increment its retry count and recompute the next retry time.
                        if (result == 3) {
                            BackoffState backoffState = (BackoffState) backoffs.get(destination);
                            if (backoffState == null) {
                                backoffState = new BackoffState(manager);
                                backoffs.put(destination, backoffState);
                            } else {
                                backoffState.retryCount++;
                                backoffState.nextRetryTime = backoffState.computeNextRetryTime();
                            }
                            long now = manager.n().currentTimeMillis();
                            // The delay is logged in whole seconds by integer division, e.g. a
                            // next retry 30500 ms after now is logged as 30.
                            manager.d().n.d("[sgtm] Putting sGTM server in backoff mode. appId, destination, nextRetryInSeconds", appId, destination, (backoffState.nextRetryTime - now) / 1000L);
                        }
                        // Runs for every non-1 result, backoff or not, reading the row id from
                        // status again rather than the local copy.
                        MeasurementDatabase retryDatabase = manager.c;
                        zzpg.S(retryDatabase);
                        Long boxedRowId = Long.valueOf(status.a);
                        retryDatabase.incrementRetryCount(boxedRowId);
                        manager.d().n.c(appId, "[sgtm] increased batch retry count after failed client upload. appId, rowId", boxedRowId);
                    }
                }
                break;
            }
            case 7: {
                AtomicReference reference = (AtomicReference) first;
                // Holding the reference's monitor lets a thread that waits on it see the value set
                // here once notified.
                synchronized (reference) {
                    try {
                        try {
                            zznl client = (zznl) third;
                            zzic host = (zzic) client.a;
                            SharedStore store = host.e;
                            zzic.h(store);
                            // Without analytics storage consent the cached instance ids in the
                            // lifecycle and shared store are cleared and the waiting caller
                            // receives null.
                            if (!store.getConsent().i(zzjk.ANALYTICS_STORAGE)) {
                                zzgu logger = host.f;
                                zzic.j(logger);
                                logger.k.a("Analytics storage consent denied; will not get app instance id");
                                zzlj lifecycle = ((zzic) client.a).m;
                                zzic.i(lifecycle);
                                lifecycle.g.set(null);
                                SharedStore clearedStore = host.e;
                                zzic.h(clearedStore);
                                clearedStore.appInstanceId.set(null);
                                reference.set(null);
                            } else {
                                zzgb remote = client.d;
                                if (remote != null) {
                                    zzr app = (zzr) second;
                                    Preconditions.checkNotNull(app);
                                    // The remote result is stored first, then copied into both
                                    // caches only when it is non-null, so a null answer leaves the
                                    // earlier cached ids untouched.
                                    reference.set(remote.s(app));
                                    String appInstanceId = (String) reference.get();
                                    if (appInstanceId != null) {
                                        zzlj lifecycle = ((zzic) client.a).m;
                                        zzic.i(lifecycle);
                                        lifecycle.g.set(appInstanceId);
                                        SharedStore savedStore = host.e;
                                        zzic.h(savedStore);
                                        savedStore.appInstanceId.set(appInstanceId);
                                    }
                                    client.s0();
                                } else {
                                    // With no remote connected, the reference is not set in this
                                    // branch, so the waiter sees whatever value it already held.
                                    zzgu logger = host.f;
                                    zzic.j(logger);
                                    logger.f.a("Failed to get app instance id");
                                }
                            }
                        } catch (RemoteException e) {
                            zzgu logger = ((zzic) ((zznl) third).a).f;
                            zzic.j(logger);
                            logger.f.b(e, "Failed to get app instance id");
                        }
                    } finally {
                        ((AtomicReference) first).notify();
                    }
                }
                break;
            }
            case 8: {
                // Kind 8 mirrors kind 7 but returns the id through the zzcu receiver instead of a
                // shared reference.
                zzcu receiver = (zzcu) second;
                zznl client = (zznl) third;
                // Stays null unless the remote call returns a value, so consent denial, a missing
                // remote or a RemoteException all deliver null.
                String appInstanceId = null;
                try {
                    try {
                        zzic host = (zzic) client.a;
                        SharedStore store = host.e;
                        zzgu logger = host.f;
                        zzic.h(store);
                        if (!store.getConsent().i(zzjk.ANALYTICS_STORAGE)) {
                            zzic.j(logger);
                            logger.k.a("Analytics storage consent denied; will not get app instance id");
                            zzlj lifecycle = host.m;
                            zzic.i(lifecycle);
                            lifecycle.g.set(null);
                            zzic.h(store);
                            store.appInstanceId.set(null);
                        } else {
                            zzgb remote = client.d;
                            if (remote != null) {
                                zzr app = (zzr) first;
                                Preconditions.checkNotNull(app);
                                appInstanceId = remote.s(app);
                                if (appInstanceId != null) {
                                    zzlj lifecycle = host.m;
                                    zzic.i(lifecycle);
                                    lifecycle.g.set(appInstanceId);
                                    zzic.h(store);
                                    store.appInstanceId.set(appInstanceId);
                                }
                                client.s0();
                            } else {
                                zzic.j(logger);
                                logger.f.a("Failed to get app instance id");
                            }
                        }
                    } catch (RemoteException e) {
                        zzgu logger = ((zzic) client.a).f;
                        zzic.j(logger);
                        logger.f.b(e, "Failed to get app instance id");
                    }
                } finally {
                    // Runs in finally so the receiver is always answered, even when the body
                    // throws.
                    zzpp utils = ((zzic) client.a).i;
                    zzic.h(utils);
                    utils.N0(appInstanceId, receiver);
                }
                break;
            }
            case 9: {
                zznl client = (zznl) first;
                zzr app = (zzr) second;
                zzaf status = (zzaf) third;
                zzic host = (zzic) client.a;
                zzgb remote = client.d;
                // Without a remote connection the status update is dropped and only logged, not
                // queued for later.
                if (remote == null) {
                    zzgu logger = host.f;
                    zzic.j(logger);
                    logger.f.a("[sgtm] Discarding data. Failed to update batch upload status.");
                } else {
                    try {
                        // s0 runs only after the remote call returns normally; a RemoteException
                        // skips it and logs the row id.
                        remote.F(app, status);
                        client.s0();
                    } catch (RemoteException e) {
                        zzgu logger = host.f;
                        zzic.j(logger);
                        logger.f.c(status.a, "[sgtm] Failed to update batch upload status, rowId, exception", e);
                    }
                }
                break;
            }
            case 10: {
                zznt jobHandler = (zznt) first;
                zzgu logger = (zzgu) second;
                JobParameters jobParameters = (JobParameters) third;
                // Logs first, then passes the job parameters to b on the handler's a field cast to
                // zznp.
                logger.n.a("AppMeasurementJobService processed last upload request.");
                ((zznp) jobHandler.a).b(jobParameters);
                break;
            }
            case 11: {
                io.bidmachine.ads.networks.adaptiverendering.measurer.c_2 measurer = (io.bidmachine.ads.networks.adaptiverendering.measurer.c_2) third;
                try {
                    // Clears f and e before finishing the session, so they are already null even
                    // if a later step throws.
                    measurer.f = null;
                    measurer.e = null;
                    AdSession adSession = measurer.d;
                    if (adSession != null) {
                        adSession.finish();
                    }
                    measurer.b("destroy");
                    Runnable next = (Runnable) first;
                    // A null follow-up runnable ends the teardown; otherwise it is posted on the
                    // handler in second with the delay from measurer.a().
                    if (next != null) {
                        ((Handler) second).postDelayed(next, measurer.a());
                    }
                } catch (Throwable t) {
                    // Any Throwable, including from finish or the posting, is handed to a_2.g
                    // instead of propagating to the caller of run.
                    io.bidmachine.core.a_2.g(t);
                }
                break;
            }
            case 12: {
                io.bidmachine.ads.networks.adaptiverendering.measurer.c_2 measurer = (io.bidmachine.ads.networks.adaptiverendering.measurer.c_2) third;
                try {
                    AdSession adSession = measurer.d;
                    // Without a session nothing is reported; b("error") runs only after
                    // adSession.error returns normally.
                    if (adSession != null) {
                        adSession.error((ErrorType) first, (String) second);
                        measurer.b("error");
                    }
                } catch (Throwable t) {
                    io.bidmachine.core.a_2.g(t);
                }
                break;
            }
            case 13: {
                r2_2 callback = (r2_2) second;
                io.bidmachine.iab.b_2 error = (io.bidmachine.iab.b_2) first;
                io.bidmachine.iab.vast.j_2 request = (io.bidmachine.iab.vast.j_2) third;
                io.bidmachine.iab.measurer.c_2 measurer = request.g;
                // The measurer is told of the error before the listener, and a missing callback
                // still lets it record the error.
                if (measurer != null) {
                    ((io.bidmachine.measurer.e) measurer).G(error);
                }
                if (callback != null) {
                    io.bidmachine.unified.c_2 listener = (io.bidmachine.unified.h_2) callback.a;
                    // A partial load that failed while s is set and t is not counts as expiry
                    // rather than a load failure.
                    if (request.b == io.bidmachine.iab.a_2.PartialLoad && request.s.get() && !request.t.get()) {
                        new StringBuilder().append(request.b).append(" load failed after display - ").append(error);
                        listener.onAdExpired();
                    } else if (error.a == 6) {
                        listener.onAdExpired();
                    } else {
                        listener.onAdLoadFailed(io.bidmachine.utils.f_2.a(error));
                    }
                }
                break;
            }
            case 14: {
                io.bidmachine.measurer.b_2 measurer = (io.bidmachine.measurer.b_2) third;
                // Schedules a d_2 built with the measurer and 1 through k_2.m, then posts the
                // runnable in first on the handler in second one second later.
                io.bidmachine.core.k_2.m(new io.bidmachine.measurer.d_2(measurer, 1));
                ((Handler) second).postDelayed((Runnable) first, 1000L);
                break;
            }
            case 15: {
                io.bidmachine.measurer.e measurer = (io.bidmachine.measurer.e) third;
                try {
                    // Like kind 12 but for an e measurer: the static a("error") runs only when a
                    // session exists and error returned normally.
                    AdSession adSession = measurer.c;
                    if (adSession != null) {
                        adSession.error((ErrorType) first, (String) second);
                        io.bidmachine.measurer.e.a("error");
                    }
                } catch (Throwable t) {
                    io.bidmachine.core.a_2.g(t);
                }
                break;
            }
            case 16:
                ((SignalSource) first).addListener(new io.bidmachine.rendering.internal.meanbackground.g(this, 15));
                break;
            case 17:
                ((SignalSource) first).addListener(new v0_2(this, 14));
                break;
            case 18: {
                // Starts true, so an interrupted or failed future still records true for the id in
                // second.
                boolean result = true;
                try {
                    result = (Boolean) ((FutureBoolean) third).get();
                } catch (InterruptedException | ExecutionException ignored) {
                }
                ((TaskStore) first).update((WorkGenerationalId) second, result);
                break;
            }
            case 19:
                updateProxies();
                break;
            case 20:
                ((TaskQueue) first).enqueue(new v0_2(this, 17));
                break;
            case 21:
                ((TaskQueue) first).enqueue(new io.bidmachine.rendering.internal.meanbackground.g(this, 19));
                break;
            default: {
                // Any kind not matched above lands here; a provider exception leaves value null,
                // and the consumer is still called with it on the handler in third.
                Object value = null;
                try {
                    value = ((ValueProvider) first).call();
                } catch (Exception ignored) {
                }
                ValueConsumer consumer = (ValueConsumer) second;
                ((Handler) third).post(new io.bidmachine.measurer.a_2(consumer, false, value, 13));
                break;
            }
        }
    }

    /**
     * Builds kind 4; a null service throws here instead of later in run.
     */
    public DispatchRunnable(zzjd service, zzbg event, String origin) {
        this.kind = 4;
        this.first = event;
        this.second = origin;
        Objects.requireNonNull(service);
        this.third = service;
    }

    /**
     * Builds kind 7, the reference being the object the caller waits on; a null client throws
     * here.
     */
    public DispatchRunnable(zznl client, AtomicReference reference, zzr app) {
        this.kind = 7;
        this.first = reference;
        this.second = app;
        Objects.requireNonNull(client);
        this.third = client;
    }

    /**
     * Reads the four proxy flags from the intent, logs them, and applies each flag to its matching
     * ConstraintProxy component class through ProxyToggler.
     */
    private final void updateProxies() {
        BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult) this.third;
        Context context = (Context) this.second;
        Intent intent = (Intent) this.first;
        try {
            // A missing extra reads as false, so a flag absent from the intent is passed as false
            // for that proxy.
            boolean batteryNotLow = intent.getBooleanExtra("KEY_BATTERY_NOT_LOW_PROXY_ENABLED", false);
            boolean batteryCharging = intent.getBooleanExtra("KEY_BATTERY_CHARGING_PROXY_ENABLED", false);
            boolean storageNotLow = intent.getBooleanExtra("KEY_STORAGE_NOT_LOW_PROXY_ENABLED", false);
            boolean networkState = intent.getBooleanExtra("KEY_NETWORK_STATE_PROXY_ENABLED", false);
            String message = "Updating proxies: (BatteryNotLowProxy (" + batteryNotLow + "), BatteryChargingProxy (" + batteryCharging + "), StorageNotLowProxy (" + storageNotLow + "), NetworkStateProxy (" + networkState + "), ";
            androidx.work.r_2.d().a(ConstraintProxyUpdateReceiver.a, message);
            ProxyToggler.setComponentEnabled(context, ConstraintProxy.BatteryNotLowProxy.class, batteryNotLow);
            ProxyToggler.setComponentEnabled(context, ConstraintProxy.BatteryChargingProxy.class, batteryCharging);
            ProxyToggler.setComponentEnabled(context, ConstraintProxy.StorageNotLowProxy.class, storageNotLow);
            ProxyToggler.setComponentEnabled(context, ConstraintProxy.NetworkStateProxy.class, networkState);
        } finally {
            // Finishing in finally completes the pending broadcast result even if logging or a
            // toggle throws.
            pendingResult.finish();
        }
    }
}
