/*
 * Holds a listener for title image loads and a single-thread executor, and gives the location of
 * the showcase logo inside the ads image cache directory.
 */
package games.my.mrgs.showcase.internal.data;

import android.content.Context;

import games.my.mrgs.MRGService;
import games.my.mrgs.showcase.internal.utils.AdsImageUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ShowcaseFiles {

    private static final String SHOWCASE_DIR_NAME = "0";
    private static final String LOGO_FILE_NAME = "logo_title";

    public final TitleImageListener listener;
    public final ExecutorService executor;

    public ShowcaseFiles(String showcaseId)
    {
        this.listener = new TitleImageListener();
        // A single worker thread runs the submitted tasks one after another, in the order they
        // were submitted.
        this.executor = Executors.newSingleThreadExecutor();
    }

    public static File getLogoFile() {
        final Context context = MRGService.getAppContext();
        final File baseDirectory = AdsImageUtils.getCacheDirectory(context);
        File directory = new File(baseDirectory, SHOWCASE_DIR_NAME);
        // Creates the "0" subdirectory on first use so the logo file can be placed there.
        directory.mkdirs();
        return new File(directory, LOGO_FILE_NAME);
    }
}
