/*
 * Chooses which campaign creative image to use and where it is cached. The device's longer
 * application side picks a resolution tier, and the tier picks one of the campaign's
 * per-resolution URL and hash pairs. The URL's last path segment plus the tier forms the cache
 * file name, inside a per-campaign folder under the app cache. Only HIGH quality depends on the
 * device; LOW always gets the 800 tier.
 */
package games.my.mrgs.showcase.internal.utils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.utils.MRGSStringUtils;

import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.showcase.internal.data.AdCampaign;

import java.io.File;

public final class AdsImageUtils
{
	public static final int UNSET = 0;

	private static final int DEFAULT_RESOLUTION = 800;

	private static final int MAX_RESOLUTION_HIGH = 2400;

	private static final int MIN_RESOLUTION_HIGH = 1200;

	private static final int MID_RESOLUTION_HIGH = 1920;

	/**
	 * Each step replaces the result only when the side reaches a larger threshold, so the largest
	 * threshold not above the side wins. For example, side 2000 gives 800, then 1200, then 1920,
	 * and stays 1920 because 2000 < 2400. A side under 800 yields UNSET (0).
	 */
	public static int getSuitableResolution(MRGSDevice device, QUALITY quality)
	{
		int resolution = DEFAULT_RESOLUTION;

		if (quality == QUALITY.HIGH) {
			int side = Math.max(device.getApplicationWidth(), device.getApplicationHeight());
			resolution = side >= DEFAULT_RESOLUTION ? DEFAULT_RESOLUTION : UNSET;
			resolution = side >= MIN_RESOLUTION_HIGH ? MIN_RESOLUTION_HIGH : resolution;
			resolution = side >= MID_RESOLUTION_HIGH ? MID_RESOLUTION_HIGH : resolution;
			resolution = side >= MAX_RESOLUTION_HIGH ? MAX_RESOLUTION_HIGH : resolution;
		}

		return resolution;
	}

	public static File getCacheDirectory(@NonNull Context context)
	{
		return new File(context.getCacheDir(), "showcase");
	}

	@Nullable
	public static File getImageFile(@NonNull AdCampaign adCampaign, @NonNull File parentDir, QUALITY quality)
	{
		// Files sit in a folder named by campaign id, so equal file names from different campaigns
		// do not collide.
		File campaignDir = new File(parentDir, adCampaign.id);
		String fileName = getImageFileName(adCampaign, quality);
		return fileName == null ? null : new File(campaignDir, fileName);
	}

	@Nullable
	public static String getImageFileName(@NonNull AdCampaign adCampaign, @NonNull QUALITY quality)
	{
		ImageInfo info = getSuitableImage(adCampaign, quality);
		// No URL for the chosen tier means no file name, and getImageFile then returns null.
		if (MRGSStringUtils.isEmpty(info.url))
			return null;
		// This inserts the tier before the extension, so ".../banner.png" at tier 1920 becomes
		// "banner-1920.png". Only the first two dot-separated pieces are kept. A segment with no
		// dot has no fileInfo[1] and throws ArrayIndexOutOfBoundsException.
		final String[] pathInfo = info.url.split("/");
		String fileName = pathInfo[pathInfo.length - 1];
		String[] fileInfo = fileName.split("\\.");
		return String.format("%s-%s.%s", fileInfo[0], info.resolution, fileInfo[1]);
	}

	@SuppressWarnings("SameReturnValue")
	@NonNull
	public static ImageInfo getSuitableImage(@NonNull AdCampaign adCampaign, @NonNull QUALITY quality)
	{
		int suitableResolution = getSuitableResolution(MRGSDevice.getInstance(), quality);
		ImageInfo imageInfo = null;

		// UNSET (0) matches no case, so the fallback below uses the generic creativeFile and hash.
		// The ImageInfo still carries resolution 0, which gives names like "banner-0.png".
		switch (suitableResolution) {
		case MIN_RESOLUTION_HIGH:
			imageInfo = new ImageInfo(adCampaign.creativeFile1200, adCampaign.creativeFileHash1200, suitableResolution);
			break;
		case MID_RESOLUTION_HIGH:
			imageInfo = new ImageInfo(adCampaign.creativeFile1920, adCampaign.creativeFileHash1920, suitableResolution);
			break;
		case MAX_RESOLUTION_HIGH:
			imageInfo = new ImageInfo(adCampaign.creativeFile2400, adCampaign.creativeFileHash2400, suitableResolution);
			break;
		case DEFAULT_RESOLUTION:
			imageInfo = new ImageInfo(adCampaign.creativeFile800, adCampaign.creativeFileHash800, suitableResolution);
			break;
		}

		if (imageInfo == null)
			imageInfo = new ImageInfo(adCampaign.creativeFile, adCampaign.creativeFileHash, suitableResolution);

		MRGSLog.vp("AdsImageUtilsgetSuitableImagePath for resolution: " + suitableResolution + " file: " + imageInfo.url + " hash: " + imageInfo.hash);

		return imageInfo;
	}

	public enum QUALITY
	{
		LOW,
		HIGH
	}

}
