/*
 * Holds the DAO, processor and task executor that MultiTaskRunnable's kind 0 branch uses to check
 * a work item and start it in the foreground.
 */
package app.dispatch;

import androidx.work.impl.WorkDatabase;

import app.adapter.WorkSpecDao;
import app.executors.WorkTaskExecutor;
import app.foreground.ForegroundProcessor;
import app.processing.Processor;
import app.tasks.TaskExecutor;

public final class WorkForegroundUpdater {
    static {
        androidx.work.r_2.f("WMFgUpdater");
    }

    public final ForegroundProcessor foregroundTracker;
    public final TaskExecutor taskExecutor;
    public final WorkSpecDao workSpecDao;

    public WorkForegroundUpdater(WorkDatabase workDatabase, Processor processor, WorkTaskExecutor executor) {
        // Stored under the ForegroundProcessor type, which MultiTaskRunnable casts back to
        // Processor.
        this.foregroundTracker = processor;
        this.taskExecutor = executor;
        this.workSpecDao = workDatabase.u();
    }
}
