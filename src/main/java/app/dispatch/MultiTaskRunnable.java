/*
 * Runs one of several unrelated deferred jobs on whichever thread executes it: starting a work
 * item in the foreground, fetching trigger URIs or conditional properties from a measurement
 * service, building an MRAID banner or fullscreen view, or downsampling an image read from a
 * content Uri. Each constructor fills the five shared Object fields in its own layout and sets
 * kind. run() then casts those fields back according to kind, so what a field means depends
 * entirely on which constructor created the instance.
 */
package app.dispatch;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Size;
import android.widget.ImageView;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.zzcu;
import com.google.android.gms.measurement.internal.zzgb;
import com.google.android.gms.measurement.internal.zzge;
import com.google.android.gms.measurement.internal.zzgu;
import com.google.android.gms.measurement.internal.zzic;
import com.google.android.gms.measurement.internal.zzjd;
import com.google.android.gms.measurement.internal.zznl;
import com.google.android.gms.measurement.internal.zzpp;
import com.google.android.gms.measurement.internal.zzr;

import io.bidmachine.iab.mraid.MraidView$Builder;

import app.adapter.WorkSpec;
import app.foreground.ForegroundIntents;
import app.futures.Cancellation;
import app.futures.SettableFuture;
import app.listeners.AnimationHost;
import app.processing.Processor;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs one of several deferred tasks; {@code kind} selects which one and the
 * remaining fields hold the values that task needs.
 */
public final class MultiTaskRunnable implements Runnable {
    /**
     * Selects the branch of run(). The typed constructors set 4, 5, 1 and 6 themselves, while the
     * six-argument constructor takes kind from its caller, and that layout is the one the branches
     * for 0, 2 and 3 read.
     */
    public final int kind;
    /**
     * Not final because the image branch overwrites it with the decoded BitmapDrawable after
     * construction. The image constructor leaves it null, and for kind 1 it holds the app id
     * string.
     */
    public Object owner;
    public final Object source;
    public final Object key;
    public final Object payload;
    public final Object target;

    /**
     * Kind 5 fullscreen load: owner holds the ad, source the c_2 params, key the callback, target
     * the Context and payload the content string.
     */
    public MultiTaskRunnable(io.bidmachine.ads.networks.gam.e ad, io.bidmachine.ads.networks.mraid.c_2 adParams, Context context, io.bidmachine.unified.h_2 callback, String content) {
        this.kind = 5;
        this.owner = ad;
        this.source = adParams;
        this.target = context;
        this.key = callback;
        this.payload = content;
    }

    /**
     * Generic layout for kinds 0, 2 and 3; the objects passed must match the casts in the chosen
     * branch, or run() throws ClassCastException.
     */
    public MultiTaskRunnable(Object owner, Object service, Object appInfo, Object params, Object id, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.source = service;
        this.key = appInfo;
        this.payload = params;
        this.target = id;
    }

    public MultiTaskRunnable(io.bidmachine.ads.networks.mraid.a_2 ad, io.bidmachine.ads.networks.mraid.c_2 adParams, io.bidmachine.unified.f_2 callback, Context context, String content) {
        this.kind = 4;
        this.owner = ad;
        this.source = adParams;
        this.key = callback;
        this.target = context;
        this.payload = content;
    }

    /**
     * Kind 1 keeps the id in owner rather than target, and run() reads it back only for the error
     * log.
     */
    public MultiTaskRunnable(zzjd service, zzr appInfo, Bundle params, zzge listener, String id) {
        this.kind = 1;
        this.source = service;
        this.key = appInfo;
        this.payload = params;
        this.target = listener;
        this.owner = id;
    }

    /**
     * Kind 6 runs the default branch. The ImageView is held through a WeakReference so a pending
     * decode does not keep the view reachable, and owner stays null until a decode succeeds.
     */
    public MultiTaskRunnable(Context context, Uri uri, ImageView imageView, io.bidmachine.media3.exoplayer.hls.j_2 callbacks) {
        this.kind = 6;
        this.target = context;
        this.source = uri;
        this.key = new WeakReference(imageView);
        this.payload = callbacks;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                try {
                    // Kind 0 layout: owner is the WorkForegroundUpdater, source the future to
                    // complete, key the work UUID, payload the foreground info and target the
                    // Context.
                    SettableFuture future = (SettableFuture) this.source;
                    // A cancelled future skips the foreground start entirely but still falls
                    // through to set(null) below.
                    if (!(future.value instanceof Cancellation)) {
                        String uuid = ((UUID) this.key).toString();
                        WorkSpec workSpec = ((WorkForegroundUpdater) this.owner).workSpecDao.getWorkSpec(uuid);
                        // Work that is missing or already finished is rejected; the exception is
                        // caught below and delivered through the future instead of reaching the
                        // executor.
                        if (workSpec == null || workSpec.state.isFinished()) {
                            throw new IllegalStateException("Calls to setForegroundAsync() must complete before a ListenableWorker signals completion of work by returning an instance of Result.");
                        }
                        ((Processor) ((WorkForegroundUpdater) this.owner).foregroundTracker).startForeground(uuid, (androidx.work.j_2) this.payload);
                        // The processor is told first, then a start intent built from the WorkSpec
                        // and the same payload is sent to the service.
                        Intent intent = ForegroundIntents.createStartIntent((Context) this.target, com.facebook.appevents.k_2.t(workSpec), (androidx.work.j_2) this.payload);
                        ((Context) this.target).startService(intent);
                    }
                    ((SettableFuture) this.source).set(null);
                    return;
                } catch (Throwable e) {
                    ((SettableFuture) this.source).setException(e);
                    return;
                }
            case 1:
                // Kind 1 layout: source is the zzjd, key the zzr, payload the Bundle, target the
                // zzge listener and owner the app id.
                zzjd scheduler = (zzjd) this.source;
                zzr triggerAppInfo = (zzr) this.key;
                Bundle bundle = (Bundle) this.payload;
                zzge listener = (zzge) this.target;
                String appId = (String) this.owner;
                scheduler.a.A();
                List uris = scheduler.a.b0(bundle, triggerAppInfo);
                try {
                    // Only a RemoteException from delivering the list is caught and logged against
                    // the app id; failures while building the list propagate to the executor.
                    listener.q(uris);
                    return;
                } catch (RemoteException e) {
                    scheduler.a.d().f.c(appId, "Failed to return trigger URIs for app", e);
                    return;
                }
            case 2:
                // Kind 2 layout: owner is the zznl client, source the AtomicReference receiving
                // the result, key and payload the two strings and target the zzr. The branch holds
                // the reference's monitor throughout so that notify() can wake a thread waiting on
                // it.
                AtomicReference conditionalProperties = (AtomicReference) this.source;
                synchronized (conditionalProperties) {
                    try {
                        try {
                            zznl legacyClient = (zznl) this.owner;
                            zzgb legacyRemote = legacyClient.d;
                            // With no connection the reference is set to an empty list rather than
                            // left unchanged.
                            if (legacyRemote == null) {
                                zzgu log = ((zzic) legacyClient.a).f;
                                zzic.j(log);
                                log.f.d("(legacy) Failed to get conditional properties; not connected to service", null, (String) this.key, (String) this.payload);
                                conditionalProperties.set(Collections.emptyList());
                            } else {
                                if (TextUtils.isEmpty(null)) {
                                    zzr legacyAppInfo = (zzr) this.target;
                                    Preconditions.checkNotNull(legacyAppInfo);
                                    conditionalProperties.set(legacyRemote.R((String) this.key, (String) this.payload, legacyAppInfo));
                                } else {
                                    conditionalProperties.set(legacyRemote.h(null, (String) this.key, (String) this.payload));
                                }
                                legacyClient.s0();
                            }
                            // notify() also runs on the RemoteException and rethrow paths below,
                            // so a waiter is woken even when the lookup fails.
                            conditionalProperties.notify();
                            return;
                        } catch (RemoteException e) {
                            zzgu log = ((zzic) ((zznl) this.owner).a).f;
                            zzic.j(log);
                            log.f.d("(legacy) Failed to get conditional properties; remote exception", null, (String) this.key, e);
                            conditionalProperties.set(Collections.emptyList());
                            conditionalProperties.notify();
                            return;
                        }
                    } catch (Throwable e) {
                        conditionalProperties.notify();
                        throw e;
                    }
                }
            case 3:
                // Kind 3 layout: target is the zzcu receiver, key the property name, source the
                // origin, owner the zznl client and payload the zzr.
                zzcu receiver = (zzcu) this.target;
                String propertyName = (String) this.key;
                String propertyOrigin = (String) this.source;
                zznl client = (zznl) this.owner;
                // Starts empty so the finally block always hands the receiver a list: empty when
                // disconnected or after a RemoteException, otherwise the converted results.
                ArrayList list = new ArrayList();
                try {
                    zzgb remote = client.d;
                    if (remote == null) {
                        zzgu log = ((zzic) client.a).f;
                        zzic.j(log);
                        log.f.c(propertyOrigin, "Failed to get conditional properties; not connected to service", propertyName);
                    } else {
                        zzr appInfo = (zzr) this.payload;
                        Preconditions.checkNotNull(appInfo);
                        list = zzpp.U0(remote.R(propertyOrigin, propertyName, appInfo));
                        client.s0();
                    }
                } catch (RemoteException e) {
                    zzgu log = ((zzic) client.a).f;
                    zzic.j(log);
                    log.f.d("Failed to get conditional properties; remote exception", propertyOrigin, propertyName, e);
                } finally {
                    zzpp utils = ((zzic) client.a).i;
                    zzic.h(utils);
                    utils.T0(receiver, list);
                }
                return;
            case 4:
                // Kind 4 layout: owner is the banner ad, source the c_2 params, key the callback,
                // target the Context and payload the content string passed to o().
                io.bidmachine.unified.f_2 bannerCallback = (io.bidmachine.unified.f_2) this.key;
                io.bidmachine.ads.networks.mraid.a_2 bannerAd = (io.bidmachine.ads.networks.mraid.a_2) this.owner;
                try {
                    MraidView$Builder builder = new MraidView$Builder();
                    io.bidmachine.ads.networks.mraid.c_2 bannerParams = (io.bidmachine.ads.networks.mraid.c_2) this.source;
                    builder.b = bannerParams.f;
                    builder.k = bannerParams.g;
                    builder.e = new io.bidmachine.ads.networks.adaptiverendering.d_2(bannerCallback, 1);
                    builder.f = bannerAd.c;
                    io.bidmachine.iab.mraid.q_2 bannerView = new io.bidmachine.iab.mraid.q_2((Context) this.target, builder);
                    // The view is stored on the ad before o() loads content, so the ad keeps it
                    // even if loading throws; any throwable becomes a load failure on the callback
                    // instead of reaching the executor.
                    bannerAd.b = bannerView;
                    bannerView.o((String) this.payload);
                    return;
                } catch (Throwable e) {
                    io.bidmachine.core.a_2.g(e);
                    bannerCallback.onAdLoadFailed(io.bidmachine.utils.a_2.e("Exception loading MRAID banner object", e));
                    return;
                }
            case 5:
                // Kind 5 follows kind 4 with a builder created with argument 2 and more copied
                // parameters; the callback is held as c_2 after being cast from h_2.
                io.bidmachine.unified.c_2 fullscreenCallback = (io.bidmachine.unified.h_2) this.key;
                io.bidmachine.ads.networks.gam.e fullscreenAd = (io.bidmachine.ads.networks.gam.e) this.owner;
                try {
                    io.bidmachine.iab.mraid.h_2 fullscreenHolder = new io.bidmachine.iab.mraid.h_2();
                    MraidView$Builder fullscreenBuilder = new MraidView$Builder(2);
                    io.bidmachine.ads.networks.mraid.c_2 fullscreenParams = (io.bidmachine.ads.networks.mraid.c_2) this.source;
                    fullscreenBuilder.b = fullscreenParams.f;
                    fullscreenBuilder.k = fullscreenParams.g;
                    fullscreenBuilder.l = fullscreenParams.h;
                    fullscreenBuilder.n = fullscreenParams.d;
                    Context context = (Context) this.target;
                    io.bidmachine.measurer.b_2 measurer = (io.bidmachine.measurer.b_2) fullscreenAd.d;
                    // The measurer taken from the ad is given both to this AnimationHost and,
                    // further down, to the builder.
                    fullscreenHolder.e = new AnimationHost(context, fullscreenCallback, measurer, 6);
                    fullscreenBuilder.o = fullscreenParams.i;
                    fullscreenBuilder.p = fullscreenParams.j;
                    fullscreenBuilder.m = fullscreenParams.l;
                    fullscreenBuilder.d = fullscreenParams.k;
                    fullscreenBuilder.g = fullscreenParams.m;
                    fullscreenBuilder.h = fullscreenParams.n;
                    fullscreenBuilder.j = fullscreenParams.o;
                    fullscreenBuilder.f = measurer;
                    fullscreenBuilder.e = fullscreenHolder.c;
                    io.bidmachine.iab.mraid.q_2 fullscreenView = new io.bidmachine.iab.mraid.q_2(context, fullscreenBuilder);
                    fullscreenHolder.d = fullscreenView;
                    // The holder gets the view and is attached to the ad before o() loads the
                    // content, so a failure while loading still leaves the holder on the ad.
                    fullscreenAd.c = fullscreenHolder;
                    fullscreenView.o((String) this.payload);
                    return;
                } catch (Throwable e) {
                    io.bidmachine.core.a_2.g(e);
                    fullscreenCallback.onAdLoadFailed(io.bidmachine.utils.a_2.e("Exception loading MRAID fullscreen object", e));
                    return;
                }
            default:
                // Kind 6 layout: payload is the callbacks, source the image Uri, target the
                // Context and key the WeakReference to the ImageView.
                io.bidmachine.media3.exoplayer.hls.j_2 callbacks = (io.bidmachine.media3.exoplayer.hls.j_2) this.payload;
                Uri imageUri = (Uri) this.source;
                Context imageContext = (Context) this.target;
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    int sampleSize = 1;
                    // The first pass reads only the dimensions; the Uri is reopened for the real
                    // decode because the first stream has already been read and closed.
                    options.inJustDecodeBounds = true;
                    InputStream boundsStream = imageContext.getContentResolver().openInputStream(imageUri);
                    try {
                        BitmapFactory.decodeStream(boundsStream, null, options);
                    } finally {
                        io.bidmachine.core.k_2.a(boundsStream);
                    }
                    // A zero width or height stops here with only a log message, and no drawable
                    // is produced.
                    if (options.outWidth != 0 && options.outHeight != 0) {
                        Size screenSize = io.bidmachine.core.k_2.h(imageContext);
                        // The width limit is the shorter screen side capped at 1200; the height
                        // limit is 700 unless that width limit is smaller. For example, a
                        // 1080x1920 screen gives maxWidth 1080 and maxHeight 700.
                        int maxWidth = Math.min(1200, Math.min(screenSize.getWidth(), screenSize.getHeight()));
                        int maxHeight = 700;
                        if (maxWidth <= 700) {
                            maxHeight = maxWidth;
                        }
                        int outWidth = options.outWidth;
                        int outHeight = options.outHeight;
                        // Halve the decoded size until it fits within the limits
                        while (outWidth / sampleSize > maxWidth || outHeight / sampleSize > maxHeight) {
                            // sampleSize stays a power of two. With limits 1080x700 and a
                            // 4000x3000 image, 1 gives 4000x3000, 2 gives 2000x1500, 4 gives
                            // 1000x750 with the height still over, and 8 gives 500x375, so 8 is
                            // used.
                            sampleSize *= 2;
                        }
                        options.inSampleSize = sampleSize;
                        options.inJustDecodeBounds = false;
                        InputStream imageStream = imageContext.getContentResolver().openInputStream(imageUri);
                        try {
                            // The drawable is kept in owner for the follow-up runnable built from
                            // this instance; this branch never touches the ImageView itself.
                            this.owner = new BitmapDrawable(imageContext.getResources(), BitmapFactory.decodeStream(imageStream, null, options));
                        } finally {
                            io.bidmachine.core.k_2.a(imageStream);
                        }
                        io.bidmachine.core.k_2.m(new io.bidmachine.iab.vast.h_2(this, 5));
                        return;
                    }
                    // getClass() only forces a NullPointerException when callbacks is null; the
                    // failure itself goes only to the log.
                    callbacks.getClass();
                    io.bidmachine.core.a_2.d("Image size is (0;0)");
                } catch (Throwable e) {
                    String message = e.getMessage();
                    // A throwable with no message falls back to a fixed text, so the log call
                    // always receives a non-null string.
                    String error = message == null ? "ImagePreparation error" : message;
                    callbacks.getClass();
                    io.bidmachine.core.a_2.d(error);
                }
                return;
        }
    }
}
