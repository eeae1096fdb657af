/*
 * Hears the events of an ad's life; the visibility tracker's impression is the one reported here.
 */
package io.bidmachine;

public interface AdProcessCallback {

    void processVisibilityTrackerImpression();
}
