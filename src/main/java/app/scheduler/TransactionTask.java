/*
 * Runs one of two database operations for a transport context, chosen by taskType: 0 answers
 * whether any event is stored for the context, and any other value asks the store for an Iterable
 * through store.c with an a0_2. The store is taken from adapter.c and must be a g, or the cast
 * throws.
 */
package app.scheduler;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import c8.j_2;

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.b0_2;

import io.bidmachine.ads.networks.gam_dynamic.a0_2;

import j8.g;

public final class TransactionTask implements k8.b_2 {
    public final int taskType;
    public final b0_2 adapter;
    public final j_2 context;

    public TransactionTask(b0_2 adapter, j_2 context, int taskType) {
        this.taskType = taskType;
        this.adapter = adapter;
        this.context = context;
    }

    @Override
    public final Object execute() {
        switch (taskType) {
            case 0: {
                j_2 transportContext = this.context;
                g store = (g) (j8.d_2) this.adapter.c;
                SQLiteDatabase database = store.a();
                database.beginTransaction();
                Boolean hasEvents;
                try {
                    // A context with no stored id cannot have events, so the query is skipped and
                    // false is returned.
                    Long contextId = g.b(database, transportContext);
                    if (contextId == null) {
                        hasEvents = Boolean.FALSE;
                    } else {
                        // LIMIT 1 stops at the first matching row; the answer is only whether
                        // moveToNext finds one.
                        Cursor rawQuery = store.a().rawQuery("SELECT 1 FROM events WHERE context_id = ? LIMIT 1", new String[]{contextId.toString()});
                        try {
                            hasEvents = rawQuery.moveToNext();
                        } finally {
                            rawQuery.close();
                        }
                    }
                    // Marked successful even though nothing is written, so endTransaction commits
                    // instead of rolling back.
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                return hasEvents;
            }
            default: {
                j_2 transportContext = this.context;
                g store = (g) (j8.d_2) this.adapter.c;
                return (Iterable) store.c(new a0_2(8, store, transportContext));
            }
        }
    }
}
