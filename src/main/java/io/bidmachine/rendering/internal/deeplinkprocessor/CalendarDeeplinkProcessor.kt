/*
 * Handles "calendar" links by parsing the eventJson query parameter into an MraidCalendarEvent. It
 * then opens a chooser for an insert-event intent prefilled from that event. A parse failure is
 * logged and treated as null, and ends with false posted to the callback through
 * TaskUtils.postListenerNotification. Optional fields are added only when they are non-null. A
 * launch that starts posts true, and a launch exception is logged and posts false.
 */
package io.bidmachine.rendering.internal.deeplinkprocessor

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.CalendarContract
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils
import com.safedk.android.utils.Logger
import io.bidmachine.ComponentHolder
import io.bidmachine.iab.mraid.MraidCalendarEvent
import io.bidmachine.iab.mraid.MraidCalendarEventParser
import io.bidmachine.iab.mraid.MraidLog
import io.bidmachine.iab.utils.AppLogger
import io.bidmachine.rendering.utils.TaskUtils
import io.bidmachine.util.ResultCallback
import logging.ErrorLogger

/**
 * Its component is cast to MraidCalendarEventParser on every call, so it must hold one.
 */
class CalendarDeeplinkProcessor(
    val mraidNativeFeatureUrlParser: ComponentHolder,
    // Required to be non-null but not kept.
    intentLauncher: ComponentHolder,
) : DeeplinkProcessor {

    override fun canHandle(uri: Uri): Boolean {
        // Exact, case-sensitive match, so "CALENDAR" or a null scheme returns false.
        return "calendar" == uri.scheme
    }

    override fun processUrl(
        context: Context,
        uri: Uri,
        callback: ResultCallback?,
    ) {
        val mraidCalendarEvent: MraidCalendarEvent? = try {
            // Any exception from decoding or parsing is caught below and yields null, not a thrown
            // error.
            val eventJson = Uri.decode(uri.getQueryParameter("eventJson"))
            (mraidNativeFeatureUrlParser.component as MraidCalendarEventParser).parseCalendarEvent(eventJson)
        } catch (e: Exception) {
            MraidLog.instance.error("MraidNativeFeatureUrlParser", e)
            null
        }

        if (mraidCalendarEvent == null) {
            AppLogger.instance.log(
                "MraidCalendarDeeplinkProcessor",
                "processUrl (mraidCalendarEvent is null)",
                4,
                arrayOf<Any>()
            )
            TaskUtils.postListenerNotification(false, callback)
            return
        }

        // The application context has no activity, which is why the chooser gets
        // FLAG_ACTIVITY_NEW_TASK, as Android requires when starting an activity from a
        // non-activity context.
        val context = context.applicationContext
        val intent = Intent(Intent.ACTION_INSERT)
            .setData(CalendarContract.Events.CONTENT_URI)
            .putExtra(CalendarContract.Events.TITLE, mraidCalendarEvent.a)
            .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, mraidCalendarEvent.b.time)
        mraidCalendarEvent.e?.let { end ->
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end.time)
        }
        mraidCalendarEvent.d?.let { description ->
            intent.putExtra(CalendarContract.Events.DESCRIPTION, description)
        }
        mraidCalendarEvent.c?.let { location ->
            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location)
        }
        // Only "confirmed" and "cancelled" map to their own states; any other string, such as
        // "pending", becomes tentative.
        mraidCalendarEvent.f?.let { status ->
            val statusValue = when (status) {
                "confirmed" -> CalendarContract.Events.STATUS_CONFIRMED
                "cancelled" -> CalendarContract.Events.STATUS_CANCELED
                else -> CalendarContract.Events.STATUS_TENTATIVE
            }
            intent.putExtra(CalendarContract.Events.STATUS, statusValue)
        }
        // "transparent" maps to free and "opaque" to busy; any other value maps to tentative
        // availability.
        mraidCalendarEvent.g?.let { transparency ->
            val transparencyValue = when (transparency) {
                "transparent" -> CalendarContract.Events.AVAILABILITY_FREE
                "opaque" -> CalendarContract.Events.AVAILABILITY_BUSY
                else -> CalendarContract.Events.AVAILABILITY_TENTATIVE
            }
            intent.putExtra(CalendarContract.Events.AVAILABILITY, transparencyValue)
        }
        mraidCalendarEvent.h?.let { rrule ->
            intent.putExtra(CalendarContract.Events.RRULE, rrule)
        }
        // The flag is set on the chooser, which is the intent actually started.
        val chooser = Intent.createChooser(intent, "")
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // A failure to start, such as no activity able to handle the intent, is caught, and false
        // is posted.
        try {
            startActivityWithBrandSafety(context, chooser)
            TaskUtils.postListenerNotification(true, callback)
        } catch (e: Exception) {
            ErrorLogger.logException(e)
            TaskUtils.postListenerNotification(false, callback)
        }
    }

    companion object {
        @JvmStatic
        fun startActivityWithBrandSafety(context: Context, intent: Intent?) {
            // The call is logged before the null check, so it is logged even when nothing is
            // started.
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            // The intent goes to detectAdClick before the activity starts.
            BrandSafetyUtils.detectAdClick(intent, "io.bidmachine")
            context.startActivity(intent)
        }
    }
}
