/*
 * Drives one advert slot through load, check and show. loadContent queues a campaign-check
 * request, but within 60 timestamp units of the previous request it answers at once from the local
 * files instead. canShowContent checks the current campaign's files on disk, and showContent opens
 * a fragment chosen by the campaign's content type. Each showContent registers a receiver that
 * runs once on the finish broadcast: it deletes the campaign's files, tells the show delegate,
 * clears campaign and resets the throttle. A campaign id stored under the
 * "MRGSAdvertisingShowCampaign" preference key before a show is removed when the show completes,
 * and any left-over id is turned into a metric by the next loadContent.
 */
package games.my.mrgs.advertising.internal;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import games.my.mrgs.utils.MRGSStringUtils;

import games.my.mrgs.EncryptionUtils;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSMetrics;
import games.my.mrgs.MRGService;
import games.my.mrgs.advertising.MRGSAdvert;
import games.my.mrgs.advertising.internal.controllers.PlayableAdsController;
import games.my.mrgs.advertising.internal.controllers.StaticAdsController;
import games.my.mrgs.advertising.internal.controllers.VideoAdsController;
import games.my.mrgs.advertising.internal.history.AdvertHistoryHolder;
import games.my.mrgs.advertising.internal.history.AdvertHistoryItem;
import games.my.mrgs.advertising.internal.history.AdvertHistoryManager;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.integration.IntegrationLocator;
import games.my.mrgs.internal.utils.DeviceIdentifierUtils;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.Prefs;
import games.my.mrgs.utils.TaskRunner;
import games.my.mrgs.utils.optional.Optional;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class MRGSAdvertImpl implements MRGSAdvert, AdvertCache.AdvertCacheListener {
    public final Context context;
    /**
     * Sent as "advertisingid" in the request only when it is zero or more.
     */
    public int advertisingId;
    /**
     * When true the request adds "forcevideo" and, on API 21 or later, "html5Supported".
     */
    public boolean onlyVideo;
    public AdvertCache cache;
    public MRGSAdvertisingCampaign campaign;
    public LoadDelegate loadDelegate;
    public ShowDelegate showDelegate;
    /**
     * Timestamp of the last queued request. 0 lets the next loadContent send at once, and the
     * finish callback sets it back to 0 for that reason.
     */
    public int lastLoadTime = 0;

    /**
     * Handles the finish broadcast sent when a shown advert closes, reading the uncompleted and
     * skipped flags from its extras.
     */
    public final BroadcastReceiver callbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals("games.my.mrgs.advertising.callback")) {
                lastLoadTime = 0;
                boolean uncompleted = intent.getBooleanExtra("games.my.mrgs.advertising.callback.uncompleted", false);
                boolean skipped = intent.getBooleanExtra("games.my.mrgs.advertising.callback.skipped", false);
                String payload = intent.getStringExtra("games.my.mrgs.advertising.callback.payload");
                if (campaign != null) {
                    // The saved show key is removed only when the show completed. An uncompleted
                    // show leaves it in place, and the next loadContent reports it and clears it.
                    if (!uncompleted) {
                        SharedPreferences preferences = MRGSAdvertImpl.this.context.getSharedPreferences("MRGSAdvertising", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.remove("MRGSAdvertisingShowCampaign");
                        editor.apply();
                    }
                    MRGSLog.vp("MRGSAdvertising campaignComplete id: " + campaign.id + " skipped: " + skipped);
                    // Content is deleted even after a skipped or uncompleted show, so the campaign
                    // has to be loaded again before another show.
                    deleteContent(campaign);
                    if (showDelegate != null) {
                        showDelegate.onAdvertisingFinished(skipped);
                    }
                    // With campaign null, a later canShowContent depends only on the cache state.
                    campaign = null;
                } else {
                    if (showDelegate != null) {
                        showDelegate.onAdvertisingFinished(skipped);
                    }
                }
            }
            // Unregistering on every delivery makes the receiver one-shot; showContent registers
            // it again before each show.
            LocalBroadcastManager.getInstance(MRGSAdvertImpl.this.context).unregisterReceiver(this);
        }
    };

    /**
     * The new AdvertCache gets this object as its listener.
     */
    public MRGSAdvertImpl(int advertId, @NonNull Context context, boolean onlyVideo) {
        MRGSLog.vp("MRGSAdvertImpl " + onlyVideo + "id: " + advertId + "has context: ");
        this.context = context;
        this.cache = new AdvertCache(this);
        this.onlyVideo = onlyVideo;
        this.advertisingId = advertId;
    }

    /**
     * Deletes each known content file of the campaign (image, archive, playable, background image,
     * index.html), then the "__MACOSX" folder, and last the campaign directory under
     * getPiligrimDir. Each file that really gets deleted sets cache.ready to false.
     */
    public void deleteContent(@NonNull MRGSAdvertisingCampaign campaign) {
        File piligrimDir = AdvertisingUtils.getPiligrimDir(context);
        File rootDirectory = new File(new File(piligrimDir, campaign.id).getAbsolutePath());

        if (rootDirectory.exists()) {
            String path = AdvertisingUtils.getImageFullPath(campaign, piligrimDir);
            if (path != null) {
                File imageFile = new File(path);
                // Clearing ready makes canShowContent return false until the cache sets the flag
                // again.
                if (imageFile.exists() && imageFile.delete()) {
                    cache.ready = false;
                    MRGSLog.vp("MRGSAdvertising content removed at path " + path);
                }
            }
            path = AdvertisingUtils.getArchiveFullPath(campaign, piligrimDir);
            if (path != null) {
                File archiveFile = new File(path);
                if (archiveFile.exists() && archiveFile.delete()) {
                    cache.ready = false;
                    MRGSLog.vp("MRGSAdvertising content removed at path " + path);
                }
            }
            String playableFileName = AdvertisingUtils.getPlayableFileName(campaign);
            // The playable path is built from the campaign directory and the file name. An empty
            // or null name skips this step.
            path = !MRGSStringUtils.isEmpty(playableFileName)
                    ? new File(new File(piligrimDir, campaign.id), playableFileName).getAbsolutePath()
                    : null;
            if (path != null) {
                File archiveFile = new File(path);
                if (archiveFile.exists() && archiveFile.delete()) {
                    cache.ready = false;
                    MRGSLog.vp("MRGSAdvertising content removed at path " + path);
                }
            }
            Optional<String> backgroundImagePath = AdvertisingUtils.getBackgroundImagePath(campaign, piligrimDir);
            if (backgroundImagePath.isPresent()) {
                File archiveFile = new File(backgroundImagePath.get());
                if (archiveFile.exists() && archiveFile.delete()) {
                    cache.ready = false;
                    MRGSLog.vp("MRGSAdvertising content removed at path " + backgroundImagePath);
                }
            }
            path = new File(new File(piligrimDir, campaign.id), "index.html").getAbsolutePath();
            if (path != null) {
                File archiveFile = new File(path);
                if (archiveFile.exists() && archiveFile.delete()) {
                    cache.ready = false;
                    MRGSLog.vp("MRGSAdvertising content removed at path " + path);
                }
            }
            // Only direct children are deleted. A nested non-empty folder makes File.delete fail
            // for this folder and then for the root.
            File dirPath = new File(new File(piligrimDir, campaign.id), "__MACOSX");
            if (dirPath.exists() && dirPath.isDirectory()) {
                File[] files = dirPath.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        file.delete();
                    }
                }
                dirPath.delete();
            }
            // File.delete removes only an empty directory, so this reports false if any file not
            // listed above is still inside.
            boolean deleted = rootDirectory.delete();
            MRGSLog.vp("MRGSAdvertising delete content(id: " + campaign.id + ") success: " + deleted);
        } else {
            MRGSLog.error("MRGSAdvertising Can not delete content. No file at path " + piligrimDir.getAbsolutePath());
        }
    }

    /**
     * Posts to the main thread so the delegate runs there. The delegate is read when the task
     * runs, not when the error arrives.
     */
    @Override
    public void onLoadingError(@NonNull FileLoader.LoadingStatus loadingStatus) {
        MRGSLog.error("MRGSAdvertising can not load content " + loadingStatus);

        TaskRunner.postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (loadDelegate != null) {
                    loadDelegate.onAdvertisingLoadingError();
                }
            }
        });
    }

    /**
     * Stores the current campaign id before a show; does nothing when there is no campaign or its
     * id is null.
     */
    public void saveShowCampaign() {
        String campaignId = null;
        if (campaign != null) {
            campaignId = campaign.id;
        }
        if (campaignId == null) {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences("MRGSAdvertising", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = new Prefs.PreferencesEditor(preferences);
        editor.putString("MRGSAdvertisingShowCampaign", campaignId);
        editor.apply();
    }

    /**
     * True only when the cache is ready with no entries left and the current campaign's files
     * exist. A campaign that fails the check is reported, deleted and cleared.
     */
    @Override
    public boolean canShowContent() {
        MRGSLog.function();

        boolean result = cache.ready && cache.entries.size() == 0;
        if (result && campaign != null) {
            // Starting from false means a missing campaign directory fails the check.
            result = false;
            File rootDir = AdvertisingUtils.getPiligrimDir(context);
            File rootDirectory = new File(rootDir, campaign.id);
            if (rootDirectory.exists()) {
                String filePath = AdvertisingUtils.getImageFileName(campaign, MRGSDevice.getInstance());
                if (filePath != null) {
                    File file = new File(rootDirectory, filePath);
                    result = file.exists();
                }
                filePath = AdvertisingUtils.getArchiveFileName(campaign);
                if (filePath != null) {
                    File file = new File(rootDirectory, filePath);
                    result = file.exists();
                }
                filePath = AdvertisingUtils.getPlayableFileName(campaign);
                if (filePath != null) {
                    File file = new File(rootDirectory, filePath);
                    result = file.exists();
                }
            }
            if (result) {
                return true;
            } else {
                // campaign.id must be a decimal integer string here, or Integer.valueOf throws
                // NumberFormatException.
                MRGSMetrics.addMetric(-12, 1, 0, Integer.valueOf(campaign.id));
                deleteContent(campaign);
                // Clearing campaign here is why showContent checks campaign again after calling
                // this method.
                campaign = null;
            }
        }
        return false;
    }

    @Override
    public void loadContent() {
        MRGSLog.function();
        ((AdvertState) IntegrationLocator.getExternalSdk(AdvertState.class)).loading = true;
        MRGSLog.vp("MRGSAdvertImpl.loadContent only video: " + onlyVideo + " id: " + advertisingId);
        String saveShowCompaign = context.getSharedPreferences("MRGSAdvertising", Context.MODE_PRIVATE).getString("MRGSAdvertisingShowCampaign", null);
        String saveCrashCompaign = context.getSharedPreferences("MRGSAdvertising", Context.MODE_PRIVATE).getString("MRGSAdvertisingCampaignCrash", null);
        // A show id left over means the last show never reported completion. It is reported once
        // and removed; the crash key below is handled the same way.
        if (saveShowCompaign != null) {
            MRGSLog.function();
            MRGSMetrics.addMetric(-8, 1, 0, Integer.valueOf(saveShowCompaign));
            SharedPreferences preferences = context.getSharedPreferences("MRGSAdvertising", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove("MRGSAdvertisingShowCampaign");
            editor.apply();
        }
        if (saveCrashCompaign != null) {
            MRGSLog.function();
            MRGSMetrics.addMetric(-9, 1, 0, Integer.valueOf(saveCrashCompaign));
            SharedPreferences preferences = context.getSharedPreferences("MRGSAdvertising", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove("MRGSAdvertisingCampaignCrash");
            editor.apply();
        }
        int currentUnixTimestamp = EncryptionUtils.unixTimestamp();
        // Example: lastLoadTime 1000 and now 1059 gives 59, so no request is sent; at 1060 the
        // difference is 60 and a new request is queued. Since lastLoadTime starts at 0, the first
        // call always sends.
        if (currentUnixTimestamp - lastLoadTime >= 60) {
            lastLoadTime = EncryptionUtils.unixTimestamp();
            AdvertHistoryManager advertHistoryManager = AdvertHistoryManager.getInstance();
            advertHistoryManager.removeExpired();
            // Watch history merges otherItems and rollerItems after expired entries are removed.
            // An empty merge gives a null holder, so no "watch_history" is sent.
            ArrayList<AdvertHistoryItem> advertHistoryItems = new ArrayList<>(advertHistoryManager.otherItems.values());
            advertHistoryItems.addAll(advertHistoryManager.rollerItems.values());
            AdvertHistoryHolder advertHistoryHolder = advertHistoryItems.isEmpty() ? null : new AdvertHistoryHolder(advertHistoryItems);

            int advertisingId = this.advertisingId;
            String userAgent = DeviceIdentifierUtils.getUserAgent(this.context).orElse("");
            boolean onlyVideo = this.onlyVideo;

            // GET PARAMS
            Map<Object, Object> requestParams = new MRGSMap();
            Map<Object, Object> mutableData = new MRGSMap();
            Map<Object, Object> encryptData = new MRGSMap();


            requestParams.put("action", "iuas_check_campaign");
            mutableData.put("userAgentSupported", 1);
            mutableData.put("full_url_supported", 1);
            mutableData.put("md5_header", 1);
            encryptData.put("cross_promo", 1);
            encryptData.put("DONT_RESEND", true);
            encryptData.put("SEND_NOW", true);

            if (onlyVideo) {
                mutableData.put("forcevideo", 1);
                int android_version = Build.VERSION.SDK_INT;
                MRGSLog.vp("AdvertisingCheckRequest android version: " + android_version);
                if (android_version >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    mutableData.put("html5Supported", 1);
                }
            }
            if (advertisingId >= 0) {
                encryptData.put("advertisingid", advertisingId);
            }
            // ITEMS
            if (advertHistoryHolder != null) {
                List<Map<Object, Object>> campaigns = new ArrayList<>();
                List<Map<Object, Object>> rollers = new ArrayList<>();
                for (AdvertHistoryItem item : advertHistoryHolder.items) {
                    Map<Object, Object> itemData = new MRGSMap();

                    // Roller entries carry only roller_id and view_time. Other entries also carry
                    // campaign_type, the enum constant name in lower case.
                    if (item.campaignType == AdvertHistoryItem.CampaignType.ROLLER) {
                        itemData.put("roller_id", item.campaignId);
                        itemData.put("view_time", item.viewTime);
                        rollers.add(itemData);
                    } else {
                        itemData.put("campaign_id", item.campaignId);
                        itemData.put("campaign_type", item.campaignType.name().toLowerCase());
                        itemData.put("view_time", item.viewTime);
                        campaigns.add(itemData);
                    }
                }
                Map<Object, Object> watchHistory = new MRGSMap();
                watchHistory.put("campaigns", campaigns);
                watchHistory.put("rollers", rollers);
                mutableData.put("watch_history", watchHistory);
            }
            // UA
            if (!MRGSStringUtils.isEmpty(userAgent)) {
                mutableData.put("userAgent", userAgent);
            }
            Map<Object, Object> map = new MRGSMap()
                    .addObject(
                            "GET", requestParams)
                    .addObject(
                            "POST", mutableData)
                    .addObject(
                            "SENDING_PARAMS", encryptData
                    );
            // The request is only queued here; this method does not wait for a reply or call the
            // load delegate on this branch.
            MRGSTransferManager.addToSendingBuffer((MRGSMap) map);

        } else {
            // Inside the throttle window the delegate is answered at once from local state.
            // canShowContent may delete the campaign's files and clear it on the way.
            MRGSLog.d("MRGSAdvertImpl.loadContent reached timeout");
            if (loadDelegate != null) {
                if (canShowContent()) {
                    loadDelegate.onAdvertisingLoaded();
                } else {
                    loadDelegate.onAdvertisingLoadingError();
                }
            }
        }
    }

    @Override
    public void setLoadDelegate(LoadDelegate loadDelegate) {
        this.loadDelegate = loadDelegate;
    }

    @Override
    public void setShowDelegate(ShowDelegate showDelegate) {
        this.showDelegate = showDelegate;
    }

    @Override
    public void showContent() {
        // Shows with an empty payload.
        this.showContent("");
    }

    /**
     * Opens the advert only when canShowContent passes and a campaign is set; otherwise the
     * receiver stays registered but nothing is shown. The payload is passed through to the
     * fragment's arguments.
     */
    @Override
    public void showContent(String payload) {
        MRGSLog.function();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this.context);
        // Unregistering before registering keeps at most one registration of the receiver.
        localBroadcastManager.unregisterReceiver(this.callbackReceiver);
        IntentFilter filter = new IntentFilter("games.my.mrgs.advertising.callback");
        LocalBroadcastManager.getInstance(this.context).registerReceiver(this.callbackReceiver, filter);
        ((AdvertState) IntegrationLocator.getExternalSdk(AdvertState.class)).showing = true;
        MRGService mrgService = MRGService.getInstance();
        Activity currentActivity = mrgService.getCurrentActivity();
        // campaign is checked after canShowContent because that call can clear it, and it can also
        // return true with no campaign set.
        if (canShowContent() && campaign != null) {
            if (campaign.contentType == MRGSAdvertisingCampaign.ContentType.PLAYABLE) {
                // The show id is saved even if no live activity is found below, so the next
                // loadContent reports it.
                saveShowCampaign();
                MRGSAdvertisingCampaign playableCampaign = campaign;
                if (currentActivity != null && !currentActivity.isDestroyed()) {
                    FragmentManager fragmentManager = currentActivity.getFragmentManager();
                    PlayableAdsFragment fragment = new PlayableAdsFragment();
                    Bundle arguments = new Bundle();
                    // The fragment gets the campaign as a JSON string built from toMap, and is
                    // tagged with the matching controller's simple class name.
                    arguments.putString("campaign", MRGSJson.stringWithMap(playableCampaign.toMap()));
                    arguments.putString("payload", payload);
                    fragment.setArguments(arguments);
                    fragment.show(fragmentManager, PlayableAdsController.class.getSimpleName());
                }
            } else {
                saveShowCampaign();
                // VIDEO campaigns go to BackgroundAdsFragment; any other non-playable type falls
                // through to HtmlAdvertDialog.
                if (campaign.contentType.equals(MRGSAdvertisingCampaign.ContentType.VIDEO)) {
                    MRGSAdvertisingCampaign videoCampaign = campaign;
                    if (currentActivity != null && !currentActivity.isDestroyed()) {
                        FragmentManager fragmentManager = currentActivity.getFragmentManager();
                        BackgroundAdsFragment fragment = new BackgroundAdsFragment();
                        Bundle arguments = new Bundle();
                        arguments.putString("campaign", MRGSJson.stringWithMap(videoCampaign.toMap()));
                        arguments.putString("payload", payload);
                        fragment.setArguments(arguments);
                        fragment.show(fragmentManager, VideoAdsController.class.getSimpleName());
                    }
                } else {
                    MRGSAdvertisingCampaign staticCampaign = campaign;
                    if (currentActivity != null && !currentActivity.isDestroyed()) {
                        FragmentManager fragmentManager = currentActivity.getFragmentManager();
                        HtmlAdvertDialog fragment = new HtmlAdvertDialog();
                        Bundle arguments = new Bundle();
                        arguments.putString("campaign", MRGSJson.stringWithMap(staticCampaign.toMap()));
                        arguments.putString("payload", payload);
                        fragment.setArguments(arguments);
                        fragment.show(fragmentManager, StaticAdsController.class.getSimpleName());
                    }
                }
            }
        }
    }
}
