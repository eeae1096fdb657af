/*
 * Builds and posts an analytics event for one action when an event configuration enables it. The
 * constructor stores the configuration but drops one equal to the default instance, so an unset
 * configuration counts as absent. trySendEvent checks the configuration, its action list and URL,
 * logs the event, fills an SDKEvent from the required and optional fields and posts it. It returns
 * true only once the request has been issued, which lets a caller try a second configuration on
 * false.
 */
package io.bidmachine.tracking;

import android.text.TextUtils;

import com.explorestack.protobuf.StringValue;
import com.explorestack.protobuf.Struct;
import com.google.android.exoplayer2.w_2;

import io.bidmachine.AdsType;
import io.bidmachine.ApiRequest;
import io.bidmachine.ErrorEventMessageSupplier;
import io.bidmachine.core.ErrorLogger;
import io.bidmachine.core.HttpMethod;
import io.bidmachine.protobuf.AdExtension;
import io.bidmachine.protobuf.analytics.events.SDKEvent;
import io.bidmachine.protobuf.sdk.Error;
import io.bidmachine.utils.AdError2;
import io.bidmachine.utils.TimeUtils;

public class EventTracker {

    public AdExtension.EventConfiguration configuration;

    public EventTracker(AdExtension.EventConfiguration configuration) {
        // Mapping the default instance to null makes an unset configuration fail the first check
        // in trySendEvent.
        if (configuration != null && configuration.equals(AdExtension.EventConfiguration.getDefaultInstance())) {
            configuration = null;
        }
        this.configuration = configuration;
    }

    /**
     * Static, so it serves any configuration, not only this instance's. Returns false and sends
     * nothing when the configuration is null, does not list the action, or has an empty URL.
     */
    public static boolean trySendEvent(AdExtension.EventConfiguration eventConfiguration,
                                       int action,
                                       long startTime, long finishTime,
                                       AdsType adsType,
                                       String network,
                                       Double price,
                                       Struct customParams,
                                       AdError2 error) {
        try {
            if (eventConfiguration == null) {
                return false;
            }
            if (!eventConfiguration.getActionsList().contains(action)) {
                return false;
            }
            String url = eventConfiguration.getUrl();
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            // The logged message differs by whether an error is present; both forms carry the
            // action.
            if (error == null) {
                ErrorLogger.log(new w_2(action, 9));
            } else {
                ErrorLogger.log(new ErrorEventMessageSupplier(action, error, 1));
            }

            SDKEvent.Builder builder = SDKEvent.newBuilder()
                    .setAction(action)
                    .setContext(eventConfiguration.getContext())
                    .setStartTime(TimeUtils.toTimestamp(startTime))
                    .setFinishTime(TimeUtils.toTimestamp(finishTime));
            // Optional fields are set only when present, so a null type, price or params, or an
            // empty network, leaves that field unset.
            if (adsType != null) {
                builder.setAdType(StringValue.newBuilder().setValue(adsType.getName()).build());
            }
            if (!TextUtils.isEmpty(network)) {
                builder.setNetwork(StringValue.newBuilder().setValue(network).build());
            }
            if (price != null) {
                builder.setPrice(price);
            }
            if (customParams != null) {
                builder.setCustomParams((customParams));
            }
            if (error != null) {
                Error.Builder errorDataBuilder = Error.newBuilder()
                        .setError(Error.Data.newBuilder()
                                .setCode(error.code)
                                .setDescription(error.description)
                                .build());
                // The nested reason is added only when present, giving an error with code and
                // description plus an optional reason of the same shape.
                if (error.reason != null) {
                    errorDataBuilder.setReason(Error.Data.newBuilder()
                            .setCode(error.reason.code)
                            .setDescription(error.reason.description)
                            .build());
                }
                builder.setError((errorDataBuilder));
            }

            new ApiRequest.Builder<>()
                    .url(url)
                    .setMethod(HttpMethod.Post)
                    .setDataBinder(new ApiRequest.ApiEventDataBinder())
                    .setRequestData(builder.build())
                    .request();

            return true;
        } catch (Throwable throwable) {
            ErrorLogger.logError(throwable);
        }
        return false;
    }
}
