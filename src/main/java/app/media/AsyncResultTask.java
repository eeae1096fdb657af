/*
 * Fetches a value for a caller that is waiting on a shared AtomicReference. Types 0 to 4 look up a
 * config value in service d, each with its own zzfy key, for the string returned by p().l0(). They
 * store the value and call notify while holding the reference's monitor, and the notify runs in a
 * finally block, so a waiter wakes even when the lookup throws. Type 5 and every other type
 * instead pass the reference to a ServiceTask queued on the zznl client, which fills it later;
 * this thread does not notify on those paths.
 */
package app.media;

import android.os.Bundle;

import com.google.android.gms.measurement.internal.zzfy;
import com.google.android.gms.measurement.internal.zzic;
import com.google.android.gms.measurement.internal.zzlj;
import com.google.android.gms.measurement.internal.zzls;
import com.google.android.gms.measurement.internal.zznl;
import com.google.android.gms.measurement.internal.zzoo;
import com.google.android.gms.measurement.internal.zzr;

import app.dispatch.ServiceTask;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

public final class AsyncResultTask implements Runnable {

    public final int taskType;
    public final zzlj service;
    public final AtomicReference resultRef;

    /**
     * Stores the fields directly; unlike the other constructor it does not null-check service, and
     * the boolean argument is not used.
     */
    public AsyncResultTask(zzlj service, AtomicReference resultRef, int taskType, boolean x) {
        this.taskType = taskType;
        this.service = service;
        this.resultRef = resultRef;
    }

    /**
     * Every branch stores the same fields and rejects a null service, so taskType affects only
     * run(), not construction.
     */
    public AsyncResultTask(zzlj service, AtomicReference resultRef, int taskType) {
        this.taskType = taskType;

        switch (taskType) {
            case 1:
                this.resultRef = resultRef;
                Objects.requireNonNull(service);
                this.service = service;
                break;

            case 2:
                this.resultRef = resultRef;
                Objects.requireNonNull(service);
                this.service = service;
                break;

            case 3:
                this.resultRef = resultRef;
                Objects.requireNonNull(service);
                this.service = service;
                break;

            case 4:
                this.resultRef = resultRef;
                Objects.requireNonNull(service);
                this.service = service;
                break;

            default:
                this.resultRef = resultRef;
                Objects.requireNonNull(service);
                this.service = service;
                break;
        }
    }

    /**
     * Uses key zzfy.c0 with d.l0. notify() wakes one thread waiting on resultRef, and that waiter
     * must hold the same monitor for the wake-up to reach it.
     */
    private final void fetchStringValue() {
        AtomicReference resultHolder = this.resultRef;
        synchronized (resultHolder) {
            try {
                zzic localService = (zzic) this.service.a;
                String host = localService.p().l0();
                resultHolder.set(localService.d.l0(host, zzfy.c0));
            } finally {
                this.resultRef.notify();
            }
        }
    }

    /**
     * Uses key zzfy.d0 with d.m0; it follows the same synchronized set-then-notify pattern.
     */
    private final void fetchLongValue() {
        AtomicReference resultHolder = this.resultRef;
        synchronized (resultHolder) {
            try {
                zzic localService = (zzic) this.service.a;
                String host = localService.p().l0();
                resultHolder.set(localService.d.m0(host, zzfy.d0));
            } finally {
                this.resultRef.notify();
            }
        }
    }

    /**
     * Uses key zzfy.e0 with d.n0, with the same notify-in-finally guarantee.
     */
    private final void fetchIntValue() {
        AtomicReference resultHolder = this.resultRef;
        synchronized (resultHolder) {
            try {
                zzic localService = (zzic) this.service.a;
                String host = localService.p().l0();
                resultHolder.set(localService.d.n0(host, zzfy.e0));
            } finally {
                this.resultRef.notify();
            }
        }
    }

    /**
     * Uses key zzfy.f0 with d.o0, again notifying under the reference's monitor.
     */
    private final void fetchBoolValue() {
        AtomicReference resultHolder = this.resultRef;
        synchronized (resultHolder) {
            try {
                zzic localService = (zzic) this.service.a;
                String host = localService.p().l0();
                resultHolder.set(localService.d.o0(host, zzfy.f0));
            } finally {
                this.resultRef.notify();
            }
        }
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            // Inline form of the same pattern, using d.p0 with key zzfy.b0.
            case 0: {
                AtomicReference resultHolder = this.resultRef;
                synchronized (resultHolder) {
                    try {
                        zzic localService = (zzic) this.service.a;
                        String host = localService.p().l0();

                        resultHolder.set(localService.d.p0(host, zzfy.b0));
                    } finally {
                        this.resultRef.notify();
                    }
                }
                break;
            }

            case 1:
                fetchStringValue();
                break;

            case 2:
                fetchLongValue();
                break;

            case 3:
                fetchIntValue();
                break;

            case 4:
                fetchBoolValue();
                break;

            // Reads the Bundle held in the SharedStore's storedBundle. After f0 and g0 on the
            // client, it queues a kind-9 ServiceTask carrying the v0(false) metadata, the bundle
            // and the reference.
            case 5: {
                zzlj manager = this.service;
                SharedStore localSharedStore = ((zzic) manager.a).e;
                SharedStore store = localSharedStore;
                zzic.h(store);

                Bundle bundle = store.storedBundle.get();
                zznl serviceClient = ((zzic) manager.a).m();
                AtomicReference resultRef = this.resultRef;
                serviceClient.f0();
                serviceClient.g0();

                zzr metadata = serviceClient.v0(false);
                ServiceTask task = new ServiceTask(serviceClient, resultRef, metadata, bundle, 9, false);
                serviceClient.t0(task);
                break;
            }
            // Any other type queues a kind-10 ServiceTask with a zzoo built for SGTM_CLIENT in
            // place of a bundle.
            default: {
                zznl serviceClient = ((zzic) this.service.a).m();
                zzls clientType = zzls.SGTM_CLIENT;

                zzoo clientConfig = zzoo.Q0(clientType);
                AtomicReference reference = this.resultRef;
                serviceClient.f0();
                serviceClient.g0();

                zzr metadata = serviceClient.v0(false);
                ServiceTask task = new ServiceTask(serviceClient, reference, metadata, clientConfig, 10, false);
                serviceClient.t0(task);
            }
        }
    }
}
