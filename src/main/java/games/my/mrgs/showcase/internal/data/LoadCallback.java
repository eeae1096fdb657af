/*
 * Receives success or failure of one campaign's image download.
 */
package games.my.mrgs.showcase.internal.data;

public interface LoadCallback {

    void onContentLoaded(String campaignId);

    void onContentLoadingFailed(String campaignId, FileLoader$LoadingStatus cause);

}
