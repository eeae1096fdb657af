/*
 * Turns uncaught throwables and app-reported errors into nested MRGSMap requests and hands them to
 * MRGSTransferManager.addToSendingBuffer. subscribe installs a handler on one thread. On an
 * uncaught throwable that handler logs a dump of every live thread. It builds a report only when
 * MRGService says crash reporting is enabled. It then passes the throwable on to the default
 * handler that existed at subscribe time. sendHandleException is the manual path for errors the
 * app caught itself, and it carries only a description and a reason.
 */
package games.my.mrgs;

import androidx.annotation.NonNull;

import games.my.mrgs.internal.MRGSTransferManager;

import java.io.PrintWriter;
import java.io.StringWriter;

public class MRGSCrashReports {

    /**
     * The default handler is read once here, so a default installed later is not chained. The new
     * handler is set on mainThread only, and other threads keep whatever handler they had.
     */
    public static void subscribe(Thread mainThread) {
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        mainThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public final void uncaughtException(@NonNull Thread t, @NonNull Throwable e) {
                // The report is built and queued before delegating, because control might not come
                // back from the previous handler.
                logAndSendException(t, e);
                // Without this chaining, the previously installed default handler would never see
                // the throwable.
                if (previousHandler != null)
                    previousHandler.uncaughtException(t, e);
            }
        });
    }

    public static void sendHandleException(String description) {
        // Convenience overload where the reason defaults to "UserException".
        sendHandleException(description, "UserException");
    }

    public static void sendHandleException(String description, String reason) {
        MRGSMap requestJsonMap = new MRGSMap();

        // The request has a "GET" part naming the action and a "POST" part with the payload, the
        // same layout logAndSendException uses. No "SENDING_PARAMS" entry is added on this path.
        MRGSMap GETparamsMap = new MRGSMap("action", "HandleException");
        requestJsonMap.put("GET",GETparamsMap);

        MRGSMap POSTparamsMap = new MRGSMap();
        POSTparamsMap.put("Description", description);
        POSTparamsMap.put("Reason", reason);
        requestJsonMap.put("POST",POSTparamsMap);

        MRGSTransferManager.addToSendingBuffer(requestJsonMap);
    }

    static void logAndSendException(Thread t, @NonNull Throwable e) {
        MRGSLog.error("[UncaughtException] " + e.getLocalizedMessage(), e);
        MRGSMap otherThreads = new MRGSMap();
        // getAllStackTraces only supplies the set of threads. Each trace is then read again with
        // getStackTrace, so it reflects the moment of this loop rather than the snapshot. Each
        // entry is keyed by thread name.
        for(Thread curThread : Thread.getAllStackTraces().keySet()) {
            String trace = "";
            for(StackTraceElement el : curThread.getStackTrace()) {
                trace += el + "\n";
            }
            MRGSMap curThreadData = new MRGSMap();
            curThreadData.addObject("name",    curThread.getName());
            curThreadData.addObject("priority",curThread.getPriority());
            curThreadData.addObject("state",   curThread.getState().toString());
            curThreadData.addObject("stackTrace",trace);
            otherThreads.addObject(curThread.getName(), curThreadData);
        }

        // The thread dump is logged even when crash reporting is disabled, because the enable
        // check comes after it.
        MRGSLog.v(otherThreads.toString());

        if (!MRGService.getInstance().isCrashReportEnabled())
            return;

        // printStackTrace into a StringWriter yields the full text trace, including any "Caused
        // by" chains, as one string.
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        e.printStackTrace(printWriter);

        MRGSMap data = new MRGSMap();
        // getMessage may return null, so ExceptionReason can be null here.
        data.addObject("ExceptionReason",e.getMessage());
        data.addObject("ExceptionBacktrace", stringWriter.toString());
        data.addObject("threadName",t.getName());
        data.addObject("threadPriority",t.getPriority());
        data.addObject("threadState",t.getState().toString());
        data.addObject("otherThreads",otherThreads);
        data.addObject("Reason","UncaughtException");

        MRGSMap requestJsonMap = new MRGSMap();

        MRGSMap GETparamsMap = new MRGSMap("action", "HandleException");
        requestJsonMap.put("GET",GETparamsMap);

        requestJsonMap.put("POST",data);

        MRGSMap sendingParamsMap = new MRGSMap();
        // Unlike sendHandleException, this request carries SEND_NOW false in SENDING_PARAMS. What
        // that flag does is decided by MRGSTransferManager.
        sendingParamsMap.put("SEND_NOW",false);
        requestJsonMap.put("SENDING_PARAMS",sendingParamsMap);

        MRGSTransferManager.addToSendingBuffer(requestJsonMap);
    }

}
