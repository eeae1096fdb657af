/*
 * Receives server replies for cross-promo requests and turns each one into a campaign download for
 * a holder slot. init records the static instance and registers this object for two transfer
 * callbacks. A reply is handled only when its packet carries SENDING_PARAMS.cross_promo. The
 * parsed campaign is stored in the slot picked by the packet's advertisingid index, then checked
 * for a web link and a file for its content type. The matching creatives are queued as one load
 * task on the shared executor, with the task recorded in the loader's task map under the campaign
 * id. Failures clear the slot's campaign, stamp its load time and post a clear task.
 */
package ru.pelraro.mrgservice.advertising.internal;

import android.os.AsyncTask;
import android.util.Patterns;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import ru.pelraro.mrgservice.EventStorage;
import ru.pelraro.mrgservice.MRGSDevice;
import ru.pelraro.mrgservice.MRGSExternalSDKParams;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSMetrics;
import ru.pelraro.mrgservice.MRGServiceParams;
import ru.pelraro.mrgservice.advertising.MRGSAdvertisingFactory;
import ru.pelraro.mrgservice.internal.MRGSModule;
import ru.pelraro.mrgservice.internal.MRGSModules;
import ru.pelraro.mrgservice.internal.MRGSTransferManager;
import ru.pelraro.mrgservice.internal.TransferRegistry;
import ru.pelraro.mrgservice.internal.integration.IntegrationChecker;
import ru.pelraro.mrgservice.utils.MRGSJson;
import ru.pelraro.mrgservice.utils.Pair;
import ru.pelraro.mrgservice.utils.ThreadUtils;

class MRGSAdvertisingModule implements MRGSModule, MRGSTransferManager.TransferCallback {
  /**
   * Set in init, so the most recent init call decides which module it points to.
   */
  public static MRGSAdvertisingModule instance;

  /**
   * Indexed by the packet's advertisingid; with an empty list, successful replies are ignored and
   * failures have no slot to reset.
   */
  public final ArrayList<CampaignHolder> campaignSlots = new ArrayList<>();

  public MRGSAdvertisingModule() {}

  @Override
  public String getName() {
    return MRGSModules.ADVERTISING.moduleName;
  }

  @Override
  public String getVersion() {
    // Produces "5.1.1:11352".
    return "5.1.1" + ":" + String.valueOf(11352);
  }

  @Override
  public boolean init(TransferRegistry emp,
          MRGServiceParams mrgServiceParams,
          MRGSExternalSDKParams mrgsExternalSDKParams) {
    // Always returns true; the two callback names are registered last, after the static instance
    // and the factory call.
    instance = this;
    IntegrationChecker.getInstance().allowOfferWall = true;
    MRGSAdvertisingFactory.createMRGSAdvertising(false);

    emp.registerCallback("iuas_check_campaign", this);
    emp.registerCallback("iuas_test_campaign", this);
    return true;
  }

  @Override
  public void onTransferResult(String responseData, MRGSMap packet) {
    // Packets without cross_promo belong to other modules and are dropped with no failure
    // handling.
    boolean isAdvertisingData =
            packet != null && packet.getFromPath("SENDING_PARAMS", "cross_promo") != null;
    if (!isAdvertisingData) {
      return;
    }
    MRGSMap response = MRGSJson.mapWithString(responseData);
    if (response == null) {
      // The raw reply text goes into the error message because there is no parsed map to pass on.
      onTransferFailed(null, "invalid loadData: " + responseData, packet);
      return;
    }

    if (!response.containsKey("response")) {
      onTransferFailed(response, "response is null", packet);
      return;
    }

    // Checked only after the reply is validated, so a malformed reply is still reported even when
    // no slot exists.
    if (campaignSlots.size() == 0) {
      return;
    }

    // выбираем пачку по advertisingid, по умолчанию первую
    CampaignHolder target = campaignSlots.get(0);
    // Only an Integer selects a slot: with three slots, 2 picks the third, while 5 or the string
    // "1" keep the first.
    Object advertisingId = packet.getFromPath("SENDING_PARAMS", "advertisingid");
    if (advertisingId instanceof Integer) {
      int slotIdx = (Integer) advertisingId;
      if (slotIdx < campaignSlots.size()) {
        target = campaignSlots.get(slotIdx);
      }
    }

    // A roller reply goes through the failure path, which also clears the chosen slot.
    boolean isRoller = response.containsKey("response_type") && "roller".equals(response.get("response_type"));
    if (isRoller) {
      onTransferFailed(response, "roller not supported anymore", packet);
      return;
    }

    // Контент рекламы
    if (response.get("response") instanceof MRGSMap) {
      // A reply whose response is not a map, such as a list, does nothing and leaves the slot's
      // previous campaign in place.
      MRGSMap campaign = (MRGSMap) response.get("response");

      MRGSAdvertisingCampaign parsedCampaign = MRGSAdvertisingCampaign.fromMap(campaign);
      // A decode failure only logs, without the failure handler, so the slot keeps whatever
      // campaign it held.
      if (parsedCampaign == null) {
        MRGSLog.vp("MRGSAdvertising processContent for campaign: empty or incorrect");
        return;
      }
      // Stored before the link and file checks, so a campaign rejected below still stays in the
      // slot.
      target.campaign = parsedCampaign;
      // The pair holds the URL in first and the hash in second, the same order DownloadItem takes
      // for the video file and its hash.
      Pair creative = CampaignFiles.selectCreative(parsedCampaign,
              MRGSDevice.getInstance().getApplicationWidth(),
              MRGSDevice.getInstance().getApplicationHeight());
      MRGSLog.vp("MRGSAdvertising processContent for campaign: " + (String) creative.second
              + ", id: " + target.campaign.campaignId + ", url: " + (String) creative.first);
      // Each campaign then gets its own subdirectory, named by campaign id, inside the slot's
      // directory.
      File campaignsDir = CampaignFiles.getCampaignsDir(target.id);
      FileLoader loader = target.loader;
      MRGSAdvertisingCampaign loadingCampaign = target.campaign;
      if (loadingCampaign == null) {
        return;
      }
      loader.loading = false;
      // The link must match Android's WEB_URL pattern in full; otherwise a metric is recorded with
      // the campaign id parsed as an int and the listener gets INVALID_LINK.
      if (loadingCampaign.link == null || !Patterns.WEB_URL.matcher(loadingCampaign.link).matches()) {
        loader.loading = false;
        MRGSMetrics.addMetric(-14, 1, 0, Integer.valueOf(loadingCampaign.campaignId).intValue());
        ((CampaignHolder) loader.listener).onLoadingFinished(FileLoader$LoadingStatus.INVALID_LINK);
        return;
      }

      // у кампании должен быть файл для её типа контента
      MRGSDevice device = MRGSDevice.getInstance();
      boolean hasContentFile;
      // The file name is looked up with the helper for the campaign's type, and only the static
      // name also takes the device.
      switch (loadingCampaign.contentType) {
        case VIDEO:
          hasContentFile = !androidx.appcompat.b_2.d0(CampaignFiles.getVideoFileName(loadingCampaign));
          break;
        case STATIC:
          hasContentFile = !androidx.appcompat.b_2.d0(CampaignFiles.getStaticFileName(loadingCampaign, device));
          break;
        case PLAYABLE:
          hasContentFile = !androidx.appcompat.b_2.d0(CampaignFiles.getPlayableFileName(loadingCampaign));
          break;
        default:
          hasContentFile = false;
          break;
      }
      // No download is started, and the listener gets INVALID_REQUEST instead.
      if (!hasContentFile) {
        loader.loading = false;
        ((CampaignHolder) loader.listener).onLoadingFinished(FileLoader$LoadingStatus.INVALID_REQUEST);
        return;
      }

      switch (loadingCampaign.contentType) {
        case VIDEO: {
          MRGSLog.function();
          // Video campaigns fetch both the chosen static image and the video into one directory,
          // and each is skipped when its file name is null.
          Pair image = CampaignFiles.selectCreative(loadingCampaign,
                  MRGSDevice.getInstance().getApplicationWidth(),
                  MRGSDevice.getInstance().getApplicationHeight());
          String imageName = CampaignFiles.getStaticFileName(loadingCampaign, MRGSDevice.getInstance());
          String videoName = CampaignFiles.getVideoFileName(loadingCampaign);
          File campaignDir = new File(campaignsDir, loadingCampaign.campaignId);
          campaignDir.mkdirs();
          ArrayList<DownloadItem> items = new ArrayList<>();
          if (imageName != null) {
            items.add(new DownloadItem((String) image.first, (String) image.second,
                    new File(campaignDir, imageName)));
          }
          if (videoName != null) {
            items.add(new DownloadItem(loadingCampaign.creativeVideoFile,
                    loadingCampaign.creativeVideoFileHash, new File(campaignDir, videoName)));
          }
          // The task is put in the loader's map under the campaign id before it starts, replacing
          // any earlier task stored under that id.
          AsyncTask<Void, Void, FileLoader$LoadingStatus> task =
                  new CreativeLoadTask(loadingCampaign.campaignId, items, loader);
          ((TreeMap) loader.tasks).put(loadingCampaign.campaignId, task);
          // If no executor exists yet, a single-thread one is created, so tasks submitted through
          // it run one after another.
          if (ThreadUtils.executor == null) {
            ThreadUtils.executor = Executors.newSingleThreadExecutor();
          }
          task.executeOnExecutor(ThreadUtils.executor);
          break;
        }
        case STATIC: {
          MRGSLog.function();
          Pair image = CampaignFiles.selectCreative(loadingCampaign,
                  MRGSDevice.getInstance().getApplicationWidth(),
                  MRGSDevice.getInstance().getApplicationHeight());
          String imageName = CampaignFiles.getStaticFileName(loadingCampaign, MRGSDevice.getInstance());
          File campaignDir = new File(campaignsDir, loadingCampaign.campaignId);
          campaignDir.mkdirs();
          ArrayList<DownloadItem> items = new ArrayList<>();
          if (imageName != null) {
            items.add(new DownloadItem((String) image.first, (String) image.second,
                    new File(campaignDir, imageName)));
          }
          AsyncTask<Void, Void, FileLoader$LoadingStatus> task =
                  new CreativeLoadTask(loadingCampaign.campaignId, items, loader);
          ((TreeMap) loader.tasks).put(loadingCampaign.campaignId, task);
          if (ThreadUtils.executor == null) {
            ThreadUtils.executor = Executors.newSingleThreadExecutor();
          }
          task.executeOnExecutor(ThreadUtils.executor);
          break;
        }
        case PLAYABLE: {
          MRGSLog.function();
          String playableName = CampaignFiles.getPlayableFileName(loadingCampaign);
          File campaignDir = new File(campaignsDir, loadingCampaign.campaignId);
          campaignDir.mkdirs();
          ArrayList<DownloadItem> items = new ArrayList<>();
          if (playableName != null) {
            items.add(new DownloadItem(loadingCampaign.creativeHtml5File,
                    loadingCampaign.creativeHtml5FileHash, new File(campaignDir, playableName)));
          }
          // Playable content uses PlayableLoadTask, whereas video and static content use
          // CreativeLoadTask.
          AsyncTask<Void, Void, FileLoader$LoadingStatus> task =
                  new PlayableLoadTask(loadingCampaign.campaignId, items, loader);
          ((TreeMap) loader.tasks).put(loadingCampaign.campaignId, task);
          if (ThreadUtils.executor == null) {
            ThreadUtils.executor = Executors.newSingleThreadExecutor();
          }
          task.executeOnExecutor(ThreadUtils.executor);
          break;
        }
        default:
          break;
      }
    }
  }

  @Override
  public void onTransferFailed(MRGSMap decoder, String error, MRGSMap packet) {
    boolean isAdvertisingData =
            packet != null && packet.getFromPath("SENDING_PARAMS", "cross_promo") != null;
    if (!isAdvertisingData) {
      return;
    }
    // Reached only for cross-promo packets, using the same filter as the success path.
    MRGSLog.error("MRGSAdvertisingModule: " + error);

    // выбираем пачку по advertisingid, по умолчанию первую
    CampaignHolder target =
        campaignSlots.size() > 0 ? campaignSlots.get(0) : null;
    Object advertisingId = packet.getFromPath("SENDING_PARAMS", "advertisingid");
    if (advertisingId instanceof Integer) {
      int slotIdx = (Integer) advertisingId;
      if (slotIdx < campaignSlots.size()) {
        target = campaignSlots.get(slotIdx);
      }
    }

    if (target != null) {
      // The campaign is dropped and the load time stamped at once, while the clear task is posted
      // through ThreadUtils rather than run inline.
      target.campaign = null;
      target.lastLoadTime = EventStorage.currentTime();
      ClearCampaignTask clearCampaignTask = new ClearCampaignTask(target);
      ThreadUtils.post(clearCampaignTask);
    }
  }
}
