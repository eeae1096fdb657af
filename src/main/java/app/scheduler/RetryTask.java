/*
 * One class serving three roles, picked by constructor and taskType: a delayed scheduler step, a
 * call() callback and a store task. The meaning of owner, events and extra depends on the role:
 * for scheduling they hold the zb.e, the task and a TimeUnit; for execute, an adapter, the event
 * ids and a transport context.
 */
package app.scheduler;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import c8.j_2;

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.b0_2;

import io.bidmachine.ads.networks.gam_dynamic.y_2;
import io.bidmachine.rendering.model.v0_2;
import io.didomi.sdk.functionalinterfaces.DidomiCallable;
import io.didomi.sdk.gd_2;
import io.didomi.sdk.hd_2;

import j8.g;

import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import zb.f_2;

public final class RetryTask implements k8.b_2, DidomiCallable, f_2 {
    public final int taskType;
    public final Object owner;
    public final Object events;
    public final Object extra;
    public final long delayMillis;

    public RetryTask(Object owner, Object events, Object extra, long delayMillis, int taskType) {
        this.taskType = taskType;
        this.owner = owner;
        this.events = events;
        this.extra = extra;
        this.delayMillis = delayMillis;
    }

    /**
     * Keeps the TimeUnit in extra so that a can pass it with delayMillis to schedule.
     */
    public RetryTask(zb.e scheduler, Object task, long delay, TimeUnit timeUnit, int taskType) {
        this.taskType = taskType;
        this.owner = scheduler;
        this.events = task;
        this.delayMillis = delay;
        this.extra = timeUnit;
    }

    @Override
    public ScheduledFuture a(v0_2 model) {
        // Type 2 wraps events as a Runnable in zb.d_2; every other type wraps it as a Callable in
        // r4.e, so events must match the type or the cast throws.
        switch (this.taskType) {
            case 2: {
                zb.e scheduler = (zb.e) owner;
                Runnable runnable = (Runnable) this.events;
                TimeUnit timeUnit = (TimeUnit) this.extra;
                return scheduler.b.schedule(new zb.d_2(scheduler, runnable, model, 1), this.delayMillis, timeUnit);
            }
            default: {
                zb.e scheduler = (zb.e) owner;
                Callable callable = (Callable) this.events;
                TimeUnit timeUnit = (TimeUnit) this.extra;
                return scheduler.b.schedule(new r4.e(scheduler, callable, model, 1), this.delayMillis, timeUnit);
            }
        }
    }

    @Override
    public void call() {
        hd_2.b((hd_2) owner, (gd_2) events, (String) extra, this.delayMillis);
    }

    @Override
    public final Object execute() {
        b0_2 adapter = (b0_2) owner;
        Iterable iterable = (Iterable) this.events;
        j_2 transportContext = (j_2) this.extra;
        g store = (g) (j8.d_2) adapter.c;
        Iterator it = iterable.iterator();
        // With no events the update block is skipped, but the next timestamp below is still
        // recorded.
        if (it.hasNext()) {
            String update = "UPDATE events SET num_attempts = num_attempts + 1 WHERE _id in " + g.h(iterable);

            SQLiteDatabase database = store.a();
            database.beginTransaction();
            try {
                database.compileStatement(update).execute();
                // Counting runs before the DELETE, so every event at 16 or more attempts, not only
                // this batch, is reported per transport with MAX_RETRIES_REACHED before it is
                // removed.
                Cursor rawQuery = database.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE num_attempts >= 16 GROUP BY transport_name", null);
                try {
                    while (rawQuery.moveToNext()) {
                        int count = rawQuery.getInt(0);
                        String string = rawQuery.getString(1);
                        store.e(count, f8.c_2.MAX_RETRIES_REACHED, string);
                    }
                } finally {
                    rawQuery.close();
                }
                database.compileStatement("DELETE FROM events WHERE num_attempts >= 16").execute();
                // The increment and the delete commit together; an exception skips this call and
                // endTransaction rolls both back.
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }

        l8.a_2 clock = (l8.a_2) adapter.g;
        // Example: a clock time of 5000 and delayMillis of 30000 pass 35000 with the context to
        // store.c.
        store.c(new y_2((clock.getTime() + this.delayMillis), transportContext));
        return null;
    }
}
