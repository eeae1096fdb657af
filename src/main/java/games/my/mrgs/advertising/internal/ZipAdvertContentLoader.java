/*
 * Extends the advert loader so that, after all items are checked or downloaded, every item whose
 * file name ends in .zip is extracted into the directory that holds the archive. Extraction starts
 * only if the parent task returned OK, and any archive that fails to extract turns the result into
 * BROKEN_FILE. Each entry path goes through resolveEntry, which rejects paths that would land
 * outside the archive's directory.
 */
package games.my.mrgs.advertising.internal;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMetrics;
import games.my.mrgs.advertising.internal.FileLoader.LoadingStatus;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipAdvertContentLoader extends AdvertContentLoader {

    public ZipAdvertContentLoader(@NonNull String advertId, @NonNull ArrayList<DownloadItem> files, @NonNull AdvertCache listener) {
        super(advertId, files, listener);
    }

    @Override
    public final LoadingStatus doInBackground(Void... voids) {
        LoadingStatus status = LoadingStatus.OK;

        //1. Load files
        status = super.doInBackground(voids);
        if (status != LoadingStatus.OK) {
            return status;
        }

        //2. Unzip files
        boolean success = true;
        for (DownloadItem zipDownloadItem : files) {
            if (zipDownloadItem.file.getName().endsWith(".zip")) {
                // unzip is evaluated first, so one failed archive does not short-circuit the rest;
                // every archive is still extracted, and success records whether all of them
                // worked.
                success = unzip(zipDownloadItem) && success;
            }
        }

        if (!success) {
            status = LoadingStatus.BROKEN_FILE;
            MRGSMetrics.addMetric(-14, 1, 0, Integer.valueOf(key));
        }
        return status;
    }

    private static boolean unzip(@NonNull DownloadItem downloadItem) {
        final File zip = downloadItem.file;
        final String dir = zip.getParentFile().getAbsolutePath();
        FileInputStream inputStream = null;
        ZipInputStream zipInputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(zip);
            zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream));

            ZipEntry zipEntry;
            String fileName;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                fileName = zipEntry.getName();
                if (zipEntry.isDirectory()) {
                    resolveEntry(dir, fileName).mkdirs();
                    continue;
                }
                // Parent directories are created here, since the archive may not list directory
                // entries before their contents.
                final File outFile = resolveEntry(dir, fileName);
                outFile.getParentFile().mkdirs();
                // outputStream holds only the current entry's stream; if copying fails, the
                // finally block closes the one left open.
                outputStream = new FileOutputStream(outFile);
                android.os.FileUtils.copy(zipInputStream, outputStream);
                outputStream.close();
                // closeEntry moves the stream past this entry so getNextEntry can read the next
                // header.
                zipInputStream.closeEntry();
            }
            zipInputStream.close();
        } catch (IOException e) {
            MRGSLog.error("ZipExtractor can not extract zipfile: " + zip.getAbsolutePath(), e);
            return false;
        } finally {
            closeQuietly(outputStream);
            closeQuietly(zipInputStream);
            closeQuietly(inputStream);
        }
        return true;
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links. With dir /data/ads, entry
     * ../x resolves to /data/x and is rejected, making unzip return false; the separator suffix
     * also stops /data/ads2/x from passing as a child of /data/ads. An entry resolving to the base
     * itself is allowed.
     */
    private static File resolveEntry(@NonNull String dir, @NonNull String entryName) throws IOException {
        final File base = new File(dir);
        final File target = new File(base, entryName);
        final String basePath = base.getCanonicalPath();
        final String targetPath = target.getCanonicalPath();
        if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
            throw new IOException("Zip entry is outside of the target directory: " + entryName);
        }
        return target;
    }
}
