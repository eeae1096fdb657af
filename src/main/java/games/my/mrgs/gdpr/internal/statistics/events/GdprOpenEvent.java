/*
 * Event whose "action" get-parameter is fixed to "mrgsgdprOpen".
 */
package games.my.mrgs.gdpr.internal.statistics.events;

public final class GdprOpenEvent extends Event {

    public GdprOpenEvent() {
        super("mrgsgdprOpen");
    }
}
