/*
 * Persists a list of HttpRequest objects in one file under the writable app path and loads them
 * back. write turns each request into JSON with ApiUtils.toJson and collects them in a JSONArray.
 * It then encodes the text with MRGS.encode, using a key derived from ENCRIPT_BUFFER, and
 * overwrites the file. read reverses these steps with MRGS.decode and ApiUtils.fromJson. Both
 * methods are synchronized on the instance, so a read and a write through the same object never
 * interleave.
 */
package games.my.mrgs.internal.api;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGS;
import games.my.mrgs.utils.MRGSFileManager;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class RequestStorage {
    private static final String FILE_NAME = "request_buf.buf";

    @NonNull
    private String encryptString(int[] key) {
        // Each element is XORed with its index plus 39, so the element at index 2 is XORed with
        // 41. read and write both derive the key this way, so the keys they use match.
        String result = "";
        for (int i = 0; i < key.length; i++) {
            result = result + (char)(key[i] ^ (i + 39));
        }
        return result;
    }

    @NonNull
    public synchronized List<HttpRequest> read() {
        List<HttpRequest> result = new ArrayList<>();
        String path = MRGSFileManager.getWritableAppPath();
        // A missing file is reported as null and yields an empty list.
        byte[] fileData = MRGSFileManager.readFile(path + FILE_NAME);

        if (fileData != null) {
            byte[] decodedData = MRGS.decode(fileData, encryptString(ENCRIPT_BUFFER).getBytes());
            if (decodedData != null) {
                try {
                    String jsonString = new String(decodedData, Charset.forName("utf-8"));
                    JSONArray jsonArray = new JSONArray(jsonString);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            // A failure on one entry is logged and skipped, so the other requests
                            // still load.
                            result.add(ApiUtils.fromJson(jsonArray.getJSONObject(i)));
                        } catch (Exception error) {
                            Log.e("MRGService", error.getMessage(), error);
                        }
                    }
                } catch (Exception error) {
                    // A decode or top-level JSON failure is logged and returns whatever entries
                    // were added before it.
                    Log.e("MRGService", error.getMessage(), error);
                }
            }
        }
        return result;
    }

    public synchronized void write(@NonNull List<HttpRequest> requests) throws IOException {
        JSONArray array = new JSONArray();
        for (HttpRequest request : requests) {
            try {
                array.put(ApiUtils.toJson(request));
            } catch (JSONException error) {
                // A request that fails to convert is left out of the file rather than aborting the
                // whole write.
                Log.e("MRGService", error.getMessage(), error);
            }
        }
        byte[] data = MRGS.encode(array.toString().getBytes(), encryptString(ENCRIPT_BUFFER).getBytes());
        String path = MRGSFileManager.getWritableAppPath();
        // The file is replaced as a whole, so the stored buffer always equals the last list
        // written.
        MRGSFileManager.writeFile(data, path + FILE_NAME);
    }

    // XOR-masked key used to encode the request buffer.
    public static final int[] ENCRIPT_BUFFER = new int[] {
            0x00
    };
}
