/*
 * Shared volatile RemoteConfigManager slot and the callback for a loaded GameConfig.
 */
package games.my.mrgs.internal.config;

public abstract class ConfigHolder {

    public static volatile RemoteConfigManager instance;

    public interface ConfigListener {
        void onConfigLoaded(GameConfig remoteSdkConfig);
    }

}
