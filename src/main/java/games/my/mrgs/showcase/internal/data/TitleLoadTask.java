/*
 * Downloads and checks the image files for one campaign on a background thread, then reports one
 * status on the main thread. For each request, an existing file is compared with the server by a
 * HEAD request and an MD5 check. A missing or mismatching file is downloaded again and checked
 * once more. The first failed download or failed check ends the loop. The check uses the server's
 * ETag when that is an MD5 hex string, and the request's hash otherwise.
 */
package games.my.mrgs.showcase.internal.data;

import android.os.AsyncTask;
import android.util.Patterns;

import androidx.annotation.NonNull;

import games.my.mrgs.utils.MRGSStringUtils;

import games.my.mrgs.EncryptionUtils;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMetrics;
import games.my.mrgs.MRGService;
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

public final class TitleLoadTask extends AsyncTask<Void, Void, FileLoader$LoadingStatus> {
    public static final String TAG = TitleLoadTask.class.getSimpleName();

    public final LoadCallback listener;
    public final List<TitleRequest> requests;
    public final String campaignId;
    /**
     * The MD5 parsed from the last ETag read; every readEtag call overwrites it, setting null when
     * the header is missing or not an MD5.
     */
    public String etagHash = null;

    public TitleLoadTask(String campaignId, ArrayList<TitleRequest> requests, LoadCallback listener) {
        this.requests = requests;
        this.campaignId = campaignId;
        this.listener = listener;
    }

    @Override
    public final FileLoader$LoadingStatus doInBackground(Void ... params) {
        // The status carries across requests, so the result is that of the last request handled or
        // of the one that stopped the loop.
        FileLoader$LoadingStatus status = FileLoader$LoadingStatus.OK;
        for (TitleRequest request : requests) {
            final String url = request.url;
            final File dest = request.file;
            final String hash = request.hash;
            // An existing file is kept when its hash still matches the server one
            try {
                if (!dest.exists()) {
                    MRGSLog.vp(TAG + " advert not exist for link: " + url + " at path " + dest.getAbsolutePath());
                    // A missing file is marked BROKEN_FILE only so that the download below runs; a
                    // successful download replaces this status.
                    status = FileLoader$LoadingStatus.BROKEN_FILE;
                } else {
                    HttpURLConnection connection = openConnection(url);
                    // HEAD fetches only the headers, enough to read the ETag without the image
                    // body.
                    connection.setRequestMethod("HEAD");
                    MRGSLog.vp(TAG + " request hash by url: " + connection.getURL());
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        MRGSLog.vp(TAG + " cannot download hash cause: " + connection.getResponseMessage());
                        status = FileLoader$LoadingStatus.INVALID_REQUEST;
                    } else {
                        readEtag(connection);
                        final String fileHash = EncryptionUtils.fileMd5Safe(dest.getAbsolutePath());
                        // A valid ETag wins over the hash given in the request.
                        String checkHash = MRGSStringUtils.isNotEmpty(etagHash) ? etagHash : hash;
                        if (fileHash.equals(checkHash)) {
                            MRGSLog.vp(TAG + " skip download advert cause it's already downloaded and hash file equals");
                            status = FileLoader$LoadingStatus.OK;
                        } else {
                            MRGSMetrics.addMetric(-11, 1, 0, Integer.parseInt(campaignId));
                            MRGSLog.vp(TAG + " advert file broken cause hash file not equals");
                            status = FileLoader$LoadingStatus.BROKEN_FILE;
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                status = FileLoader$LoadingStatus.STORAGE_ERROR;
            } catch (IOException e) {
                e.printStackTrace();
                status = FileLoader$LoadingStatus.NO_CONNECTION;
            }
            // The file is already valid. The loop moves on to the next request without
            // downloading.
            if (status == FileLoader$LoadingStatus.OK) {
                continue;
            }
            // Reached for a missing file, a hash mismatch, a non-200 HEAD reply or an exception
            // during the check.
            final String fileUrl = request.url;
            final File destination = request.file;
            try {
                MRGSLog.vp(TAG + " saving content from url: " + fileUrl + " at path " + destination.getAbsolutePath());
                HttpURLConnection connection = openConnection(fileUrl);
                // No method is set, so this is a GET request.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    readEtag(connection);
                    saveToFile(connection, destination);
                    MRGSLog.vp(TAG + " saved content from url: " + connection.getURL() + " at path " + destination.getAbsolutePath());
                    status = FileLoader$LoadingStatus.OK;
                } else {
                    MRGSLog.vp(TAG + " cannot download file cause: " + connection.getResponseMessage());
                    status = FileLoader$LoadingStatus.INVALID_REQUEST;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                status = FileLoader$LoadingStatus.STORAGE_ERROR;
            } catch (IOException e) {
                e.printStackTrace();
                status = FileLoader$LoadingStatus.NO_CONNECTION;
            }
            // Any download failure ends the loop, so later requests are not tried.
            if (status != FileLoader$LoadingStatus.OK) {
                break;
            }
            // The new file is checked against the ETag of the GET reply itself, since readEtag
            // above replaced any value from the HEAD.
            final String hashFile = EncryptionUtils.fileMd5Safe(request.file.getAbsolutePath());
            String checkHash = MRGSStringUtils.isNotEmpty(etagHash) ? etagHash : request.hash;
            if (!hashFile.equals(checkHash)) {
                MRGSMetrics.addMetric(-11, 1, 0, Integer.parseInt(campaignId));
                MRGSLog.vp(TAG + " advert file broken cause hash file not equals");
                status = FileLoader$LoadingStatus.BROKEN_FILE;
                break;
            }
        }
        return status;
    }

    @Override
    public final void onPostExecute(FileLoader$LoadingStatus status) {
        // AsyncTask runs onPostExecute on the main thread, so the listener's bookkeeping and UI
        // updates happen there.
        if (listener != null) {
            if (status == FileLoader$LoadingStatus.OK) {
                listener.onContentLoaded(campaignId);
            } else {
                listener.onContentLoadingFailed(campaignId, status);
            }
        }
    }


    public static void saveToFile(HttpURLConnection connection, File target) throws IOException {
        // Parent folders are created in case the cache folder was removed after loadAdvert made
        // it.
        target.getParentFile().mkdirs();
        OutputStream output = new BufferedOutputStream(new FileOutputStream(target));
        try {
            InputStream input = connection.getInputStream();
            try {
                android.os.FileUtils.copy(input, output);
                output.flush();
            } finally {
                // The input is closed before the output, and the output is closed even when the
                // copy throws.
                input.close();
            }
        } finally {
            output.close();
        }
    }

    public final void readEtag(HttpURLConnection connection) {
        String eTag = connection.getHeaderField("ETag");
        if (MRGSStringUtils.isNotEmpty(eTag)) {
            MRGSLog.vp(TAG + " ETag: " + eTag);
            final int len = eTag.length();
            // One surrounding quote is dropped at each end: a 34-char ETag with quotes yields the
            // 32 inner chars.
            final int startIndex = eTag.startsWith("\"") ? 1 : 0;
            final int endIndex = eTag.endsWith("\"") ? len - 1 : len;
            try {
                eTag = eTag.substring(startIndex, endIndex);
            } catch (java.lang.IndexOutOfBoundsException e) {
                MRGSLog.vp(TAG + " hash substring failed: " + eTag);
                eTag = null;
            }
            if (EncryptionUtils.isMd5Hex(eTag)) {
                etagHash = eTag;
                MRGSLog.vp(TAG + " hash from ETag: " + etagHash);
            } else {
                etagHash = null;
                MRGSLog.vp(TAG + " ETag is broken: " + eTag);
            }
        } else {
            etagHash = null;
            MRGSLog.vp(TAG + " cannot extract hash cause ETag is null");
        }
    }

    // Relative links are resolved against the service base address
    @NonNull
    public static HttpURLConnection openConnection(String url) throws IOException {
        MRGServiceImpl service = (MRGServiceImpl) MRGService.getInstance();
        URL target = Patterns.WEB_URL.matcher(url).matches()
                ? new URL(url)
                : new URL(service.integrationState.getBaseUrl() + url);
        return (HttpURLConnection) target.openConnection();
    }

}
