/*
 * Requests the project config from the MRGS server and hands it to the listeners.
 * sendConfigRequest queues the REST config request (MRGServiceApi.config); the reply comes back
 * through the transfer listener registered for the "config" action, as
 * {"action":"config","response":{...}} with the fields GameConfig reads. ConfigHolder.instance
 * holds the shared instance.
 */
package games.my.mrgs.internal.config;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.MRGSHost;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.TransferManager;
import games.my.mrgs.internal.api.MRGServiceApi;
import games.my.mrgs.internal.api.MRGServiceApiImpl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class RemoteConfigManager implements MRGSTransferManager.Listener {

    /**
     * Told about every config that arrives.
     */
    @NonNull
    public final List<ConfigHolder.ConfigListener> listeners = new CopyOnWriteArrayList<>();

    private volatile boolean mobTrackingEnabled = false;

    private volatile GameConfig config;

    /**
     * The last config that arrived, or null.
     */
    public GameConfig getConfig() {
        return config;
    }

    public RemoteConfigManager() {
    }

    public boolean isMobTrackingEnabled() {
        return mobTrackingEnabled;
    }

    public void setMobTrackingEnabled(boolean mobTrackingEnabled) {
        this.mobTrackingEnabled = mobTrackingEnabled;
    }

    public void sendConfigRequest() {
        MRGServiceApi api = TransferManager.serviceApi();
        if (api == null) {
            // The transfer manager has not started yet; the request waits in its buffer.
            api = new MRGServiceApiImpl(MRGSApplication.getInstance().getAppId(), new MRGSHost());
        }
        api.config(mobTrackingEnabled);
    }

    @Override
    public void onLoadData(MRGSMap sentData, String response) {
        final GameConfig config;
        try {
            final JSONObject data = new JSONObject(response).optJSONObject("response");
            if (data == null) {
                MRGSLog.error("RemoteConfigManager: the config reply has no response object: " + response);
                return;
            }
            config = new GameConfig(data);
        } catch (JSONException e) {
            MRGSLog.error("RemoteConfigManager: couldn't parse the config reply", e);
            return;
        }
        MRGSLog.d("RemoteConfigManager: config loaded " + config);
        this.config = config;
        for (ConfigHolder.ConfigListener listener : listeners) {
            listener.onConfigLoaded(config);
        }
    }

    @Override
    public void onUploadFailed(MRGSMap request, String error, MRGSMap sentData) {
        MRGSLog.error("RemoteConfigManager: config request failed: " + error);
    }
}
