package games.my.mrgs.gdpr.internal.statistics;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.gdpr.internal.GdprVersionHandler;
import games.my.mrgs.gdpr.internal.statistics.events.Event;
import games.my.mrgs.gdpr.internal.statistics.events.GdprEvent;
import games.my.mrgs.gdpr.internal.statistics.events.GdprOpenEvent;
import games.my.mrgs.internal.MRGSTransferManager;

/**
 * GDPR statistics: the agreement dialog shown ("mrgsgdprOpen") and the agreement accepted
 * ("mrgsgdpr"), sent to the MRGS server through the legacy transfer manager, which buffers and
 * resends them. Events kept in storage from an earlier run are sent by MRGSGDPRImpl.flushStatistics.
 */
public final class GdprStatistics {

    public final GdprVersionHandler versionHandler;
    public final EventStorage storage;

    public GdprStatistics(GdprVersionHandler versionHandler) {
        this.versionHandler = versionHandler;
        this.storage = new EventStorage(versionHandler.context);
    }

    public void trackShow(String appId) {
        Event event = new GdprOpenEvent();
        event.postParams.addObject("appId", appId);
        event.postParams.addObject("version", versionHandler.getAgreementVersion());
        sendEvent(event);
    }

    public void trackAgreement(String appId, String country, boolean advertising) {
        GdprEvent event = new GdprEvent();
        event.postParams.addObject("appId", appId);
        event.postParams.addObject("country", country);
        event.postParams.addObject("advertising", advertising ? 1 : 0);
        event.postParams.addObject("version", versionHandler.getAgreementVersion());
        sendGdprEvent(event);
    }

    public void sendGdprEvent(Event event) {
        sendEvent(event);
    }

    public void sendEvent(Event event) {
        MRGSMap get = new MRGSMap();
        get.putAll(event.getParams);
        MRGSMap post = new MRGSMap();
        post.putAll(event.postParams);
        MRGSMap request = new MRGSMap();
        request.addObject("GET", get);
        request.addObject("POST", post);
        MRGSTransferManager.addToSendingBuffer(request);
    }
}
