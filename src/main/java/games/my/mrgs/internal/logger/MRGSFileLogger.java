/*
 * Writes log messages to files through java.util.logging, using a LogFileHandler given two
 * directories: one under the app's writable path and one under the cache directory. Each message
 * is wrapped in a record on the caller's thread, so it keeps that thread's identity, and is handed
 * to a single worker thread that passes it to the logger; the handler formats it with
 * RecordFormatter. The handler's completedLogs and pendingLogs queues are read directly so callers
 * can take the next log file to send and delete it afterwards, and setSendingEnabled decides
 * whether pending logs are offered.
 */
package games.my.mrgs.internal.logger;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.utils.MRGSFileManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class MRGSFileLogger implements MRGSLogger {

    /**
     * The name of the Java logger we create.
     */
    private static final String LOGGER_NAME = "MRGSLogger";

    /**
     * The relative path to the directory which file logger uses
     * to store logs.
     */
    private static final String LOGS_DIRECTORY = "mrgservice/logs/";

    private static final String LOGGER_THREAD_NAME = "MRGSFileLoggerThread";

    /**
     * java.util.logging returns the same named logger process-wide, so every instance created adds
     * one more handler to it.
     */
    private final Logger logger = Logger.getLogger(LOGGER_NAME);
    /**
     * A single thread keeps messages in submission order and moves file work off the caller's
     * thread.
     */
    private final Executor worker = Executors.newSingleThreadExecutor(MRGSFileLogger::createWorkerThread);
    @NonNull
    private final LogFileHandler fileHandler;

    /**
     * Any construction failure is logged and turned into null, so callers must check the result.
     */
    @Nullable
    public static MRGSLogger newInstance(@NonNull Context context) {
        try {
            return new MRGSFileLogger(context);
        } catch (Exception e) {
            Log.e("MRGService", "Couldn't create a logger.", e);
            return null;
        }
    }

    public MRGSFileLogger(@NonNull Context context) throws Exception {
        logger.setLevel(Level.ALL);

        String folder = MRGSFileManager.getWritableAppPath(context);
        // The writable path is joined without a separator, so it must already end with one; the
        // cache path gets File.separator added explicitly.
        String folder1 = folder + LOGS_DIRECTORY;

        String cacheFolder = context.getCacheDir() + File.separator;

        String folder2 = cacheFolder + LOGS_DIRECTORY;

        fileHandler = new LogFileHandler(folder1, folder2);
        fileHandler.setFormatter(new RecordFormatter());

        logger.addHandler(fileHandler);
        // Keeps records from also reaching the root logger's handlers.
        logger.setUseParentHandlers(false);
    }

    @Override
    public boolean deleteLogFile(@NonNull String name) {
        final LogFileHandler handler = fileHandler;
        final LinkedBlockingQueue<File> completedLogs = handler.completedLogs;
        for (File file : completedLogs) {
            if (file.getName().equals(name)) {
                final boolean isSuccessfullyDeleted =
                        MRGSFileManager.deleteFileSilently(file);
                // Non-short-circuit & removes the file from the queue even when deletion fails;
                // the result is true only if both succeed.
                return isSuccessfullyDeleted & completedLogs.remove(file);
            }
        }
        // With no completed log of that name, the head of pendingLogs is deleted whatever its
        // name, matching what getFirstCompletedLog may hand out when sending is enabled; an empty
        // queue yields false.
        final LinkedBlockingQueue<File> pendingLogs = handler.pendingLogs;
        boolean isSuccessfullyDeleted = false;
        for (File file : pendingLogs) {
            isSuccessfullyDeleted = MRGSFileManager.deleteFileSilently(file) &
                    pendingLogs.remove(file);
            break;
        }
        return isSuccessfullyDeleted;
    }

    @Nullable
    @Override
    public File getFirstCompletedLog() {
        LogFileHandler handler = fileHandler;
        final LinkedBlockingQueue<File> completedLogs = handler.completedLogs;
        // Completed logs come first; peek leaves the file queued until deleteLogFile removes it.
        if (!completedLogs.isEmpty()) {
            return completedLogs.peek();
        }
        if (handler.sendingEnabled) {
            final LinkedBlockingQueue<File> pendingLogs = handler.pendingLogs;
            if (!pendingLogs.isEmpty()) {
                return pendingLogs.peek();
            }
        }
        return null;
    }

    @Override
    public void log(String message) {
        try {
            // Built on the caller's thread so the record keeps that thread's id and name rather
            // than the worker's; a failure to enqueue is logged, not thrown.
            MRGSLogRecord record = new MRGSLogRecord(Level.INFO, message);
            worker.execute(() -> logRecord(record));
        } catch (Exception e) {
            Log.e("MRGService", "Couldn't log message: " + message, e);
        }
    }

    private static Thread createWorkerThread(Runnable r) {
        return new Thread(r, LOGGER_THREAD_NAME);
    }

    private void logRecord(LogRecord record) {
        logger.log(record);
    }

    @Override
    public void setSendingEnabled(boolean enabled) {
        fileHandler.sendingEnabled = enabled;
    }

    /**
     * Captures the creating thread at construction so the formatter can show it later, after the
     * record has moved to the worker thread.
     */
    public static class MRGSLogRecord extends LogRecord {
        final long threadId;
        final String threadName;
        public MRGSLogRecord(Level level, String msg) {
            super(level, msg);
            Thread currentThread = Thread.currentThread();
            threadId = currentThread.getId();
            threadName = currentThread.getName();
        }
    }

    /**
     * Formats a record as "date threadName(threadId): message".
     */
    public static final class RecordFormatter extends Formatter {

        public final SimpleDateFormat dateFormat;

        public RecordFormatter() {
            // Locale.US keeps digits and format stable whatever the device locale.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        }

        @Override
        public String format(LogRecord record) {
            final Date date = new Date(record.getMillis());
            final StringBuffer sb = new StringBuffer(1000)
                    .append(dateFormat.format(date)).append(" ");
            long threadId;
            String threadName;
            // Records created elsewhere fall back to the thread that is doing the formatting.
            if (record instanceof MRGSLogRecord) {
                MRGSLogRecord rec = (MRGSLogRecord) record;
                threadId = rec.threadId;
                threadName = rec.threadName;
            } else {
                Thread currentThread = Thread.currentThread();
                threadId = currentThread.getId();
                threadName = currentThread.getName();
            }
            StringBuffer sbT = new StringBuffer(threadName)
                    .append("(").append(threadId).append(")");
            return sb.append(sbT.toString())
                    .append(": ").append(record.getMessage()).append("\n").toString();
        }
    }
}
