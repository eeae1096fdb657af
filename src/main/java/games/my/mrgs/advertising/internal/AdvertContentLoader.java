/*
 * Checks and fetches the files of one advert in a background AsyncTask, then reports the outcome
 * to a listener on the main thread. For each DownloadItem, doInBackground sends a HEAD request and
 * compares the local file's MD5 with the server's ETag-derived hash. When no usable ETag is
 * present it compares with the item's own hash instead, and a missing or mismatching file is
 * fetched again through download. readEtag writes the shared etagHash field that both paths read
 * right after it, so it must run before each comparison. openConnection resolves relative links
 * against the integration base URL, and onPostExecute turns the final status into a loaded or
 * error callback.
 */
package games.my.mrgs.advertising.internal;

import android.os.AsyncTask;
import android.util.Patterns;

import androidx.annotation.NonNull;

import games.my.mrgs.utils.MRGSStringUtils;

import games.my.mrgs.EncryptionUtils;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMetrics;
import games.my.mrgs.MRGService;
import games.my.mrgs.advertising.internal.FileLoader.LoadingStatus;
import games.my.mrgs.internal.MRGServiceImpl;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to load packages and check them against their hashes.
 */

public class AdvertContentLoader extends AsyncTask<Void, Void, LoadingStatus> {

    /**
     * Items in the order they are checked; ZipAdvertContentLoader reads the same list afterwards
     * to find archives to extract.
     */
    public final List<DownloadItem> files;
    public final String key;
    public static final String TAG = AdvertContentLoader.class.getSimpleName();
    public final AdvertStateListener listener;
    /**
     * MD5 taken from the most recent response's ETag, or null when that ETag was absent or
     * unusable; every readEtag call rewrites it, so it only describes the last connection read.
     */
    public String etagHash;

    /**
     * Each item is checked in list order; the load ends with OK only once every item's local file
     * matches its hash.
     */
    public AdvertContentLoader(@NonNull String advertId, @NonNull ArrayList<DownloadItem> files, @NonNull AdvertCache listener) {
        this.etagHash = null;
        this.files = files;
        this.key = advertId;
        this.listener = listener;
    }

    @Override
    public LoadingStatus doInBackground(Void... voids) {
        // Starts as OK so that an empty list ends the task with OK without any request.
        LoadingStatus status = LoadingStatus.OK;

        for (DownloadItem downloadItem : files) {
            final String link = downloadItem.link;
            final File directory = downloadItem.file;
            final String hash = downloadItem.hash;

            // FileNotFoundException is caught before IOException because it is a subclass; it maps
            // to STORAGE_ERROR, while other I/O failures map to NO_CONNECTION.
            try {
                // A missing local file counts as broken, which sends this item straight to
                // download below without a network check.
                if (!directory.exists()) {
                    status = LoadingStatus.BROKEN_FILE;
                    MRGSLog.vp(TAG + " advert not exist for link: " + link + " at path " + directory.getAbsolutePath());
                } else {
                    HttpURLConnection connection = openConnection(link);
                    // HEAD asks only for headers, so the hash can be compared without transferring
                    // the body; the method must be set before getResponseCode sends the request.
                    connection.setRequestMethod("HEAD");
                    MRGSLog.vp(TAG + " request hash by url: " + connection.getURL());

                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        readEtag(connection);
                        final String md5 = EncryptionUtils.fileMd5Safe(directory.getAbsolutePath());
                        // The ETag hash takes precedence: when one exists, the item's own hash is
                        // ignored even if it would match.
                        if (MRGSStringUtils.isNotEmpty(etagHash)) {
                            if (md5.equals(etagHash)) {
                                status = LoadingStatus.OK;
                                MRGSLog.vp(TAG + " skip download advert cause it's already downloaded and hash file equals");
                            } else {
                                status = LoadingStatus.BROKEN_FILE;
                                MRGSMetrics.addMetric(-11, 1, 0, Integer.valueOf(key));
                                MRGSLog.vp(TAG + " advert file broken cause hash file not equals");
                            }
                        } else {
                            if (md5.equals(hash)) {
                                status = LoadingStatus.OK;
                                MRGSLog.vp(TAG + " skip download advert cause it's already downloaded and hash file equals");
                            } else {
                                status = LoadingStatus.BROKEN_FILE;
                                MRGSMetrics.addMetric(-11, 1, 0, Integer.valueOf(key));
                                MRGSLog.vp(TAG + " advert file broken cause hash file not equals");
                            }

                        }
                    } else {
                        // Any status other than 200 counts as a failed check and still leads to a
                        // download attempt below.
                        status = LoadingStatus.INVALID_REQUEST;
                        MRGSLog.vp(TAG + " cannot download hash cause: " + connection.getResponseMessage());
                    }
                }
            } catch (FileNotFoundException e) {
                status = LoadingStatus.STORAGE_ERROR;
                e.printStackTrace();
            } catch (IOException e) {
                status = LoadingStatus.NO_CONNECTION;
                e.printStackTrace();
            }
            // Every non-OK outcome of the check, network errors included, triggers one download; a
            // failed download stops the loop at once, so later items are neither checked nor
            // fetched and the task returns that failure.
            if (status != LoadingStatus.OK) {
                status = download(downloadItem);
                if (status != LoadingStatus.OK) {
                    return status;
                }
            } else {
                // An already downloaded, valid file needs no download; go on to the next item
                continue;
            }
        }
        return status;
    }

    /**
     * Fetches the item with a plain GET, writes the body over the local file, then verifies it
     * with the same ETag-or-item-hash rule used in doInBackground.
     */
    private LoadingStatus download(@NonNull DownloadItem downloadItem) {
        LoadingStatus status = LoadingStatus.OK;

        final String link = downloadItem.link;
        final File directory = downloadItem.file;

        try {
            MRGSLog.vp(TAG + " saving content from url: " + link + " at path " + directory.getAbsolutePath());
            HttpURLConnection connection = openConnection(link);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // The ETag is read before the body is saved so the hash check below uses this
                // response's value rather than the one from the earlier HEAD request.
                readEtag(connection);
                downloadToFile(connection, directory);
                MRGSLog.vp(TAG + " saved content from url: " + connection.getURL() + " at path " + directory.getAbsolutePath());
            } else {
                status = LoadingStatus.INVALID_REQUEST;
                MRGSLog.vp(TAG + " cannot download file cause: " + connection.getResponseMessage());
            }
        } catch (FileNotFoundException e) {
            status = LoadingStatus.STORAGE_ERROR;
            e.printStackTrace();
        } catch (IOException e) {
            status = LoadingStatus.NO_CONNECTION;
            e.printStackTrace();
        }
        // Verification runs only after a successful save; a mismatch yields BROKEN_FILE, which
        // makes doInBackground return immediately.
        if (status == LoadingStatus.OK) {
            final String md5 = EncryptionUtils.fileMd5Safe(downloadItem.file.getAbsolutePath());
            final String hash = MRGSStringUtils.isNotEmpty(etagHash) ? etagHash : downloadItem.hash;
            if (!md5.equals(hash)) {
                MRGSMetrics.addMetric(-11, 1, 0, Integer.valueOf(key));
                status = LoadingStatus.BROKEN_FILE;
                MRGSLog.vp(TAG + " advert file broken cause hash file not equals");
            }
        }
        return status;
    }

    /**
     * Strips one double quote from each end of the ETag and keeps the rest only if
     * EncryptionUtils.isMd5Hex accepts it; for example a header of a quote, 32 hex characters and
     * a quote leaves just the 32 characters.
     */
    public final void readEtag(@NonNull HttpURLConnection connection) {
        final String eTag = connection.getHeaderField("ETag");
        if (MRGSStringUtils.isNotEmpty(eTag)) {
            MRGSLog.vp(TAG + " ETag: " + eTag);
            int length = eTag.length();
            int offsetBeg = eTag.startsWith("\"") ? 1 : 0;
            int offsetEnd = eTag.endsWith("\"") ? length - 1 : length;
            String hash;
            try {
                // A lone quote gives offsetBeg 1 and offsetEnd 0, so substring(1, 0) throws and
                // the value is discarded as null.
                hash = eTag.substring(offsetBeg, offsetEnd);
            } catch (IndexOutOfBoundsException e) {
                MRGSLog.vp(TAG + " hash substring failed: " + eTag);
                hash = null;
            }
            if (EncryptionUtils.isMd5Hex(hash)) {
                etagHash = hash;
                MRGSLog.vp(TAG + " hash from ETag: " + etagHash);
            } else {
                // Clearing the field makes callers fall back to the DownloadItem's own hash.
                etagHash = null;
                MRGSLog.vp(TAG + " ETag is broken: " + hash);
            }
        } else {
            etagHash = null;
            MRGSLog.vp(TAG + " cannot extract hash cause ETag is null");
        }
    }

    /**
     * Creates missing parent directories first; the file is overwritten. Streams are closed on
     * both success and failure.
     */
    public static void downloadToFile(@NonNull HttpURLConnection connection, @NonNull File directory) throws IOException {
        directory.getParentFile().mkdirs();
        // If the file cannot be created, FileOutputStream throws FileNotFoundException, which
        // callers map to STORAGE_ERROR.
        try (OutputStream os = new BufferedOutputStream(new FileOutputStream(directory));
             InputStream input = connection.getInputStream()) {
            android.os.FileUtils.copy(input, os);
            os.flush();
        }
    }

    public static HttpURLConnection openConnection(String uriString) throws IOException {
        final MRGServiceImpl mrgs = (MRGServiceImpl) MRGService.getInstance();
        // A string matching Patterns.WEB_URL is used as-is; anything else, such as a bare path, is
        // appended to the integration base URL with no separator added, so the base must end with
        // any needed slash.
        final boolean isValid = Patterns.WEB_URL.matcher(uriString).matches();
        URL url = isValid ? new URL(uriString) : new URL(mrgs.integrationState.getBaseUrl() + uriString);
        return (HttpURLConnection) url.openConnection();
    }

    @Override
    public final void onPostExecute(LoadingStatus loadingStatus) {
        // Runs on the main thread after doInBackground; with a null listener the result is simply
        // dropped.
        AdvertStateListener listener = this.listener;
        if (listener != null) {
            if (loadingStatus == LoadingStatus.OK) {
                listener.onAdvertLoaded(key);
            } else {
                listener.onAdvertLoadingError(key, loadingStatus);
            }
        }
    }
}
