/*
 * Picks which pre-scaled variant of a showcase image to use and turns it into a cache file name
 * and path. selectImageVariant maps the requested quality and the application's longest side onto
 * the 800, 1200, 1920 or 2400 variant, or onto the default one when none applies.
 * buildImageFileName derives a name from that variant's path, and buildImageFile places the name
 * under the image's directory inside a caller-given root, which getShowcaseCacheDir can supply.
 */
package ru.pelraro.mrgservice.showcase.internal.utils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.b_2;

import java.io.File;

import com.facebook.internal.a_2;

import ru.pelraro.mrgservice.MRGSDevice;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.showcase.internal.data.ShowcaseImage;

public final class AdsImageUtils {

    /**
     * LOW always maps to the 800 variant; HIGH chooses a variant from the application's window
     * size in selectImageVariant.
     */
    public enum QUALITY {
        LOW,
        HIGH
    }

    /**
     * Only builds the path; constructing a File does not create the directory on disk.
     */
    @NonNull
    public static File getShowcaseCacheDir(Context context) {
        return new File(context.getCacheDir(), "showcase");
    }

    @Nullable
    public static File buildImageFile(ShowcaseImage image, File file, QUALITY quality) {
        File dir = new File(file, image.directory);
        String imageFileName = buildImageFileName(image, quality);
        if (imageFileName == null) {
            return null;
        }
        return new File(dir, imageFileName);
    }

    /**
     * Возвращает имя файла изображения с учётом выбранного разрешения
     */
    @Nullable
    public static String buildImageFileName(ShowcaseImage image, QUALITY quality) {
        a_2 imageVariant = selectImageVariant(image, quality);
        // Example: if b holds "img/ads/banner.png" and a is 1200, the last path segment is
        // banner.png and the result is banner-1200.png. Only the first two dot-separated pieces of
        // that segment are used, so the segment needs at least one dot.
        if (!b_2.d0((String) imageVariant.b)) {
            String[] pathParts = ((String) imageVariant.b).split("/");
            String fileName = pathParts[pathParts.length - 1];
            String[] fileNameParts = fileName.split("\\.");
            String namePart = fileNameParts[0];
            String extPart = fileNameParts[1];
            return String.format("%s-%s.%s", namePart, imageVariant.a, extPart);
        }
        return null;
    }

    /**
     * Thresholds are checked in rising order and each match overwrites the previous one, so the
     * largest tier not above the longest side wins: a 1280x720 window passes 800 and 1200 but not
     * 1920, giving 1200. Below 800 in HIGH mode the edge stays 0, no case matches, and the default
     * path and hash are used and logged with resolution 0.
     */
    public static a_2 selectImageVariant(ShowcaseImage image, QUALITY quality) {
        MRGSDevice device = MRGSDevice.getInstance();
        int longestEdge = 0;
        if (quality == QUALITY.HIGH) {
            int screenWidth = device.getApplicationWidth();
            int screenHeight = device.getApplicationHeight();
            int maxEdge = Math.max(screenWidth, screenHeight); // длина наибольшей стороны экрана

            if (maxEdge >= 800) {
                longestEdge = 800;
            }

            if (maxEdge >= 1200) {
                longestEdge = 1200;
            }

            if (maxEdge >= 1920) {
                longestEdge = 1920;
            }
            if (maxEdge >= 2400) {
                longestEdge = 2400;
            }

        } else {
            // низкое качество всегда использует разрешение 800
            longestEdge = 800;
        }

        // по мимо стандартных размеров есть еще и изображения "по-умолчанию", на случай если ни
        // одно из выше перечисленных не подходит
        a_2 imageVariant = null;
        switch (longestEdge) {
            case 2400:
                imageVariant = new a_2(image.path2400, image.hash2400, longestEdge);
                break;

            case 1920:
                imageVariant = new a_2(image.path1920, image.hash1920, longestEdge);
                break;

            case 1200:
                imageVariant = new a_2(image.path1200, image.hash1200, longestEdge);
                break;

            case 800:
                imageVariant = new a_2(image.path800, image.hash800, longestEdge);
                break;
        }

        // если не выбрали ни одно изображение из стандартных,
        // то берем изображение по умолчанию
        if (imageVariant == null) {
            imageVariant = new a_2(image.defaultPath, image.defaultHash, longestEdge);
        }

        MRGSLog.vp("AdsImageUtils" + "getSuitableImagePath for resolution: " + longestEdge + " file: " + (String) imageVariant.b + " hash: " + (String) imageVariant.c);
        return imageVariant;

    }

}
