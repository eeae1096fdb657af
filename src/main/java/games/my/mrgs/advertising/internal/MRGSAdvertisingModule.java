/*
 * Lifecycle module that, on initialize, keeps itself in the static instance, creates an advert
 * with forceOnline false and registers for two campaign action names. For each cross_promo reply
 * it picks a slot by the request's advertisingid, decodes the campaign, checks its store link,
 * queues the files its content type needs and starts a loader on the serial AsyncTask executor,
 * keeping that loader in the slot's cache. Each failure after a slot is found either reports a
 * loading status to the cache or, through onUploadFailed, clears the slot's campaign and ready
 * flag and posts an error notifier to the main thread.
 */
package games.my.mrgs.advertising.internal;

import android.os.AsyncTask;
import android.util.Patterns;

import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSMetrics;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.MRGSLifecycleModule;
import games.my.mrgs.internal.MRGSModules;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSPair;
import games.my.mrgs.utils.TaskRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receives server answers for cross-promo requests and starts the creative downloads for the
 * matching advert slot.
 */
public final class MRGSAdvertisingModule extends MRGSLifecycleModule implements MRGSTransferManager.Listener {
  /**
   * Set in initialize, so it stays null until the module has been initialized.
   */
  public static MRGSAdvertisingModule instance;

  /**
   * target picks from this list by the request's advertisingid and falls back to index 0.
   */
  public final ArrayList<MRGSAdvertImpl> adInstances = new ArrayList<>();

  public MRGSAdvertisingModule() {}

  @Override
  public String getName() {
    return MRGSModules.ADVERTISING.moduleName;
  }

  @Override
  public String getDescription() {
    return "6.0.0-b02" + ":" + String.valueOf(11366);
  }

  @Override
  public boolean initialize(MRGServiceImpl service, MRGServiceParams appParams, HashMap globalParams, HashMap moduleParams) {
    instance = this;
    AdvertisingFactory.createInstance(false);
    service.addActionListener("iuas_check_campaign", this);
    service.addActionListener("iuas_test_campaign", this);
    return true;
  }

  /** The slot named by the request's advertisingid, else the first; null without slots. */
  private MRGSAdvertImpl target(MRGSMap packet) {
    // With two slots, advertisingid 1 picks the second; 2, or a non-integer id, keeps the first.
    MRGSAdvertImpl target = adInstances.size() > 0 ? adInstances.get(0) : null;
    Object advertisingId = packet.getFromPath("SENDING_PARAMS", "advertisingid");
    if (advertisingId instanceof Integer && (Integer) advertisingId < adInstances.size()) {
      target = adInstances.get((Integer) advertisingId);
    }
    return target;
  }

  @Override
  public void onLoadData(MRGSMap packet, String responseData) {
    // Only packets sent with a cross_promo parameter belong to this module.
    if (packet == null || packet.getFromPath("SENDING_PARAMS", "cross_promo") == null) {
      return;
    }
    // A null map, or one without a response key, goes down the failure path instead of being
    // decoded.
    MRGSMap response = MRGSJson.mapWithString(responseData);
    if (response == null || !response.containsKey("response")) {
      onUploadFailed(response, "response is null", packet);
      return;
    }
    MRGSAdvertImpl target = target(packet);
    // Without any slot the answer is dropped and no callback runs.
    if (target == null) {
      return;
    }
    // Roller answers are refused and go through the failure path, which clears the slot.
    if ("roller".equals(response.get("response_type"))) {
      onUploadFailed(response, "roller not supported anymore", packet);
      return;
    }
    if (!(response.get("response") instanceof MRGSMap)) {
      onUploadFailed(response, "response is not a campaign", packet);
      return;
    }
    MRGSAdvertisingCampaign campaign = MRGSAdvertisingCampaign.fromMap((MRGSMap) response.get("response"));
    if (campaign == null || campaign.id == null) {
      onUploadFailed(response, "empty or incorrect campaign", packet);
      return;
    }
    // The parsed campaign replaces the slot's campaign before any download begins.
    target.campaign = campaign;
    AdvertCache cache = target.cache;
    cache.ready = false;
    // A store link that is not a web URL ends loading with INVALID_LINK and reports metric -14.
    if (campaign.url == null || !Patterns.WEB_URL.matcher(campaign.url).matches()) {
      MRGSMetrics.addMetric(-14, 1, 0, Integer.valueOf(campaign.id));
      cache.onAdvertLoadingError(campaign.id, FileLoader.LoadingStatus.INVALID_LINK);
      return;
    }

    // mkdirs also creates a missing advert directory above the campaign folder, and does nothing
    // when the folder already exists.
    File campaignDir = new File(AdvertisingUtils.getPiligrimDir(target.context), campaign.id);
    campaignDir.mkdirs();
    ArrayList<DownloadItem> items = new ArrayList<>();
    // imageName may be null, in which case no image is queued; the image link and hash come from
    // getSuitableImage for the app's current width and height.
    String imageName = AdvertisingUtils.getImageFileName(campaign, MRGSDevice.getInstance());
    // Computed for every content type because the loader choice below also reads it.
    String playableName = AdvertisingUtils.getPlayableFileName(campaign);
    switch (campaign.contentType) {
      case VIDEO:
        // Video needs the static image as well as the video file.
        if (imageName != null) {
          MRGSPair<String, String> image = AdvertisingUtils.getSuitableImage(campaign,
                  MRGSDevice.getInstance().getApplicationWidth(), MRGSDevice.getInstance().getApplicationHeight());
          items.add(new DownloadItem(image.first, image.second, new File(campaignDir, imageName)));
        }
        // The video is queued after the image, so a video campaign with an image name has two
        // items.
        items.add(new DownloadItem(campaign.videoUrl, campaign.videoHash, new File(campaignDir, AdvertisingUtils.getVideoFileName(campaign))));
        break;
      case PLAYABLE:
        items.add(new DownloadItem(campaign.playableUrl, campaign.playableHash, new File(campaignDir, playableName)));
        break;
      default:
        if (imageName != null) {
          MRGSPair<String, String> image = AdvertisingUtils.getSuitableImage(campaign,
                  MRGSDevice.getInstance().getApplicationWidth(), MRGSDevice.getInstance().getApplicationHeight());
          items.add(new DownloadItem(image.first, image.second, new File(campaignDir, imageName)));
        }
        break;
    }
    if (items.isEmpty()) {
      // A campaign must have a file for its content type.
      cache.onAdvertLoadingError(campaign.id, FileLoader.LoadingStatus.INVALID_REQUEST);
      return;
    }
    MRGSLog.vp("MRGSAdvertising processContent for campaign id: " + campaign.id + " type: " + campaign.contentType);
    // An archive is unpacked next to itself once loaded.
    AdvertContentLoader loader = playableName != null && playableName.endsWith(".zip")
            ? new ZipAdvertContentLoader(campaign.id, items, cache)
            : new AdvertContentLoader(campaign.id, items, cache);
    // Stored under the campaign id in the slot's cache before execution starts.
    cache.entries.put(campaign.id, loader);
    // SERIAL_EXECUTOR runs these loaders one at a time, in the order they are submitted.
    loader.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
  }

  @Override
  public void onUploadFailed(MRGSMap errorMap, String error, MRGSMap packet) {
    // Same cross_promo filter as onLoadData, so failures of other requests are ignored here.
    if (packet == null || packet.getFromPath("SENDING_PARAMS", "cross_promo") == null) {
      return;
    }
    MRGSLog.error("MRGSAdvertisingModule: " + error);
    MRGSAdvertImpl target = target(packet);
    if (target != null) {
      target.campaign = null;
      target.cache.ready = false;
      // The error callback is posted to the main thread rather than called from this thread.
      TaskRunner.postToMainThread(new LoadingErrorNotifier(target));
    }
  }
}
