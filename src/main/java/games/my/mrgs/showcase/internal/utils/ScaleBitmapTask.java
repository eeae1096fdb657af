/*
 * Decodes a cached creative image on an AsyncTask background thread, scales it toward a requested
 * size, and hands the result to the owning ShowcaseLoader on the main thread. doInBackground first
 * reads only the image bounds. It then either decodes at full size and scales, or decodes with a
 * sample size in RGB_565. onPostExecute removes the task from the loader's tasks map. It then
 * caches and announces a good bitmap, or drops the campaign and reports errorMessage. The campaign
 * should be set before execution, because both callbacks look it up in the loader's campaign list.
 */
package games.my.mrgs.showcase.internal.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.showcase.internal.data.AdCampaign;
import games.my.mrgs.showcase.internal.data.ShowcaseDataSource;
import games.my.mrgs.showcase.internal.data.ShowcaseLoader;
import games.my.mrgs.utils.BitmapUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class ScaleBitmapTask extends AsyncTask implements Cancellable {

    public File file;
    public int reqWidth;
    public int reqHeight;
    /**
     * This is recomputed in onPostExecute, because earlier removals may have shifted the campaign.
     */
    public int position;
    public AdCampaign campaign;
    /**
     * Set on each failure path of doInBackground. It is read when onPostExecute reports a failed
     * load.
     */
    public String errorMessage;

    /**
     * Must be a ShowcaseLoader at runtime, because both callbacks cast it to one.
     */
    public BitmapLoadListener listener;

    public ScaleBitmapTask(File file, int reqWidth, int reqHeight, int position) {
        this.file = file;
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
        this.position = position;
    }

    /**
     * inSampleSize divides each dimension by preScale, and the decoder rounds it down to a power
     * of two. RGB_565 uses 2 bytes per pixel instead of 4. inPurgeable is only set below API 21,
     * since later versions ignore it. Any Throwable, including OutOfMemoryError, is logged and
     * turned into null.
     */
    public final Bitmap decodeScaled(BufferedInputStream imageInput, int preScale) {
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inSampleSize = preScale;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            if (Build.VERSION.SDK_INT < 21) {
                options.inPurgeable = true;
            }
            return BitmapFactory.decodeStream(imageInput, null, options);
        } catch (Throwable ex) {
            MRGSLog.error("MRGSAdvertising can not get scaled bitmap " + file.getAbsolutePath());
            return null;
        }
    }

    @Override
    public final Object doInBackground(Object[] objects) {
        Bitmap result = null;
        String[] params = (String[]) objects;

        // Returns before any file access when the task was cancelled before it started.
        if (isCancelled()) {
            return null;
        }

        // Progress values act only as markers. onProgressUpdate ignores them and just re-notifies
        // the campaign's row.
        publishProgress(new Integer[]{0});

// Compute image mem correction for a less or more powerful devices
        long maxMem = Runtime.getRuntime().maxMemory();
        publishProgress(new Integer[]{10});

/*			Get source image size */
        Rect original_size;
        try {
            final BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            // The bounds-only decode fills outWidth and outHeight without allocating pixels. For
            // an unreadable file they stay non-positive, and the size check below then rejects the
            // image.
            boundsOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), boundsOptions);
            original_size = new Rect(0, 0, boundsOptions.outWidth, boundsOptions.outHeight);
        } catch (Throwable ex) {
            MRGSLog.error("MRGSAdvertising can not get bitmap size " + file.getAbsolutePath());
            original_size = new Rect(0, 0, 0, 0);
        }

        if (original_size.width() > 0 && original_size.height() > 0) {
            try {
                BufferedInputStream imageInput = new BufferedInputStream(new FileInputStream(file));
                imageInput.mark(Integer.MAX_VALUE);
                imageInput.reset();

                // Check if we can load scaled, prescaled or original
                // to avoid OutOfMemory errors
                int preScale = (int) BitmapUtils.calculateScale(original_size.width(), original_size.height(),
                        reqWidth, reqHeight);

                // The sampled decode is used when the heap limit is under 68,000,000 bytes or
                // preScale is 2 or more. Otherwise the image is decoded at full size and then
                // scaled. For example, a 64 MB heap (67,108,864 bytes) always takes the sampled
                // path, even with preScale 1.
                if (!(maxMem >= 68 * 1000 * 1000 && preScale < 2)) {
                    publishProgress(new Integer[]{20});
                    result = decodeScaled(imageInput, preScale);
                    // decodeScaled catches every Throwable, so this close is reached after both
                    // success and failure.
                    imageInput.close();

                    if (result == null) {
                        errorMessage = "prescaled bitmap is null at path: " + file.getAbsolutePath();
                    }
                } else {
                    publishProgress(new Integer[]{30});
                    // The finally block closes the stream even when decodeStream throws
                    // OutOfMemoryError, which then goes on to the outer catch.
                    try {
                        result = BitmapFactory.decodeStream(imageInput);
                    } finally {
                        imageInput.close();
                    }
                    if (result != null) {
                        publishProgress(new Integer[]{40});
                        // An empty result from scaleBitmap becomes null and is reported as a
                        // failure.
                        result = (Bitmap) BitmapUtils.scaleBitmap(result, reqWidth, reqHeight, true).orElse(null);
                        if (result == null) {
                            errorMessage = "after scaleBitmap is null at path: " + file.getAbsolutePath();
                        }
                    } else {
                        errorMessage = "getBitmap is null at path: " + file.getAbsolutePath();
                    }
                }
            } catch (OutOfMemoryError e) {
                // This catches out-of-memory errors from the full decode or the scaling. The task
                // returns null, so onPostExecute drops the campaign.
                publishProgress(new Integer[]{50});
                System.gc();
                errorMessage = "Out of memory for image at path: " + file.getAbsolutePath();
            } catch (IOException e) {
                // FileInputStream throws FileNotFoundException, an IOException, if the file
                // disappeared after the bounds check.
                errorMessage = "Error resetting input stream: " + file.getAbsolutePath();
            }
        } else {
            errorMessage = "Can not get image size at path: " + file.getAbsolutePath();
        }

        return result;
    }

    @Override
    public final void onPostExecute(Object o) {
        Bitmap bitmap = (Bitmap) o;
        if (!isCancelled() && listener != null) {
            String path = file.getAbsolutePath();
            ShowcaseLoader loader = (ShowcaseLoader) listener;
            // Removes this task's entry, keyed by absolute file path, from the loader's pending
            // tasks.
            loader.tasks.remove(path);
            // The campaign's position now, as failed images before it may have been removed.
            position = loader.ads.campaigns.indexOf(campaign);
            if (bitmap != null) {
                // The bitmap is cached under the same path key that the tasks map uses.
                loader.bitmapCache.put(path, bitmap);
            }
            ShowcaseLoader.Host loaderListener = loader.listener;
            if (loaderListener != null) {
                if (bitmap != null) {
                    ((ShowcaseDataSource) loaderListener).notifyItemChanged(position);
                } else if (position >= 0) {
                    // A failed image removes its campaign from the data source, which shifts the
                    // positions of later campaigns; a campaign already gone is skipped.
                    AdCampaign campaign = loader.ads.campaigns.remove(position);
                    ((ShowcaseDataSource) loader.listener).reportLoadError(campaign, errorMessage);
                }
            }
        }
    }

    @Override
    public final void onProgressUpdate(Object[] values) {
        // The progress values are unused. Each update re-notifies the campaign's row, looking up
        // its index again because removals can shift it.
        Integer[] progress = (Integer[]) values;
        super.onProgressUpdate(values);
        if (listener != null) {
            ShowcaseLoader loader = (ShowcaseLoader) listener;
            ShowcaseLoader.Host loaderListener = loader.listener;
            if (loaderListener != null) {
                ((ShowcaseDataSource) loaderListener).notifyItemChanged(loader.ads.campaigns.indexOf(campaign));
            }
        }
    }
}
