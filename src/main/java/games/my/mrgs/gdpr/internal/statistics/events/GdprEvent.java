/*
 * Event whose "action" get-parameter is fixed to "mrgsgdpr".
 */
package games.my.mrgs.gdpr.internal.statistics.events;

public final class GdprEvent extends Event {

    public GdprEvent() {
        super("mrgsgdpr");
    }
}
