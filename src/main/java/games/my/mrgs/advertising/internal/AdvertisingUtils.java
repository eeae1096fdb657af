/*
 * Builds cache paths for a campaign's downloaded assets and picks which image size to use. Each
 * asset sits under the cache dir's "piligrim" folder, in a subfolder named by campaign id. File
 * names are the last "/" segment of each asset URL. The path helpers return null when that name is
 * null, and the background path is reported only when its file exists.
 */
package games.my.mrgs.advertising.internal;

import android.content.Context;

import games.my.mrgs.utils.MRGSStringUtils;

import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.utils.MRGSPair;
import games.my.mrgs.utils.optional.Optional;

import java.io.File;

public final class AdvertisingUtils {

    public static File getPiligrimDir(final Context context) {
        return new File(context.getCacheDir(), "piligrim");
    }

    /**
     * Chooses the image for the device's application width and height, then keeps only its last
     * URL segment, e.g. ".../a/b.png" gives "b.png"; null when the chosen URL is empty.
     */
    public static String getImageFileName(final MRGSAdvertisingCampaign campaign,  final MRGSDevice device) {
        final MRGSPair<String, String> pair = getSuitableImage(campaign, device.getApplicationWidth(), device.getApplicationHeight());
        if (!MRGSStringUtils.isEmpty(pair.first)) {
            final String[] array = pair.first.split("/");
            return array[array.length - 1];
        }
        return null;
    }

    public static String getImageFullPath(final MRGSAdvertisingCampaign campaign, final File file) {
        final File file2 = new File(file, campaign.id);
        // Uses the shared device instance, so the image chosen here matches the current
        // application size.
        final String fileName = getImageFileName(campaign, MRGSDevice.getInstance());
        return (fileName == null) ? null : new File(file2, fileName).getAbsolutePath();
    }

    public static Optional<String> getBackgroundImagePath(final MRGSAdvertisingCampaign campaign, final File parent) {
        final File file = new File(parent, campaign.id);
        final File file2 = new File(file, "mrgs_background.png");
        // Gives an empty Optional when the file is missing, so callers must check isPresent before
        // using the path.
        return file2.exists()? Optional.of(file2.getAbsolutePath()) : (Optional<String>) Optional.EMPTY;
    }

    public static String getPlayableFileName(MRGSAdvertisingCampaign campaign) {
        if (!MRGSStringUtils.isEmpty(campaign.playableUrl)) {
            final String[] array = campaign.playableUrl.split("/");
            return array[array.length - 1];
        }
        return null;
    }

    /**
     * Ranks by the larger side, so orientation does not matter. Later checks overwrite earlier
     * ones, so the highest threshold reached with a non-empty URL wins: for 1080x2000 the size is
     * 2000, giving image1920 if set, else image1200, else image. The default image is taken only
     * when none of these applied.
     */
    public static MRGSPair<String, String> getSuitableImage(final MRGSAdvertisingCampaign mrgsAdvertisingCampaign, final int width, final int height) {
        final int size = Math.max(width, height);
        MRGSPair<String, String> pair = null;
        if (!MRGSStringUtils.isEmpty(mrgsAdvertisingCampaign.image)) {
            pair = new MRGSPair<String, String>(mrgsAdvertisingCampaign.image, mrgsAdvertisingCampaign.imageHash);
        }
        if (size >= 1200 && !MRGSStringUtils.isEmpty(mrgsAdvertisingCampaign.image1200)) {
            pair = new MRGSPair<String, String>(mrgsAdvertisingCampaign.image1200, mrgsAdvertisingCampaign.image1200Hash);
        }
        if (size >= 1920 && !MRGSStringUtils.isEmpty(mrgsAdvertisingCampaign.image1920)) {
            pair = new MRGSPair<String, String>(mrgsAdvertisingCampaign.image1920, mrgsAdvertisingCampaign.image1920Hash);
        }
        if (size >= 2400 && !MRGSStringUtils.isEmpty(mrgsAdvertisingCampaign.image2400)) {
            pair = new MRGSPair<String, String>(mrgsAdvertisingCampaign.image2400, mrgsAdvertisingCampaign.image2400Hash);
        }
        if (pair == null) {
            pair = new MRGSPair<String, String>(mrgsAdvertisingCampaign.defaultImage, mrgsAdvertisingCampaign.defaultImageHash);
        }
        MRGSLog.vp("MRGSAdvertisingUtils.getSuitableImagePath for width: " + size + " file: " + pair.first + " hash: " + pair.second);

        return pair;
    }

    /**
     * Same last-segment rule as the other name helpers, applied to the archive URL.
     */
    public static String getArchiveFileName(final MRGSAdvertisingCampaign campaign) {
        if (!MRGSStringUtils.isEmpty(campaign.archiveUrl)) {
            final String[] array = campaign.archiveUrl.split("/");
            return array[array.length - 1];
        }
        return null;
    }

    /**
     * Result has the form <dir>/<campaign id>/<archive name>, or null when the archive URL is
     * empty.
     */
    public static String getArchiveFullPath(final MRGSAdvertisingCampaign campaign, final File file) {
        final File file2 = new File(file, campaign.id);
        final String fileName = getArchiveFileName(campaign);
        return (fileName == null) ? null : new File(file2, fileName).getAbsolutePath();
    }

    /**
     * Gives the last URL segment of the video URL, or null when the URL is empty.
     */
    public static String getVideoFileName(final MRGSAdvertisingCampaign campaign) {
        if (!MRGSStringUtils.isEmpty(campaign.videoUrl)) {
            final String[] array = campaign.videoUrl.split("/");
            return array[array.length - 1];
        }
        return null;
    }

    /**
     * Puts the video in the campaign's own subfolder, matching the image and archive layout.
     */
    public static String getVideoPath(final MRGSAdvertisingCampaign campaign, final File file) {
        final String fileName = getVideoFileName(campaign);
        return (fileName == null) ? null : new File(new File(file, campaign.id), fileName).getAbsolutePath();
    }
}
