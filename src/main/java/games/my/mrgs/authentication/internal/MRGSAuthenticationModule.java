/*
 * Installs MyGames authentication into the service lifecycle and relays later events to it. During
 * init it looks up the MyGames parameters in the module params map or the config, records them for
 * the integration diagnostics, and sets a new MyGamesImpl as the base of the MyGamesWrapper
 * singleton returned by MRGSMyGames.getInstance(). App-start and config-update callbacks reach
 * that same wrapper. The myGamesAuthParams field is the module's only shared state, and both
 * integration-check hooks do nothing until init has set it. Every cast assumes getInstance()
 * returns a MyGamesWrapper.
 */
package games.my.mrgs.authentication.internal;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.authentication.MRGSMyGamesAuthParams;
import games.my.mrgs.authentication.mygames.MRGSMyGames;
import games.my.mrgs.authentication.mygames.internal.MyGamesImpl;
import games.my.mrgs.authentication.mygames.internal.MyGamesWrapper;
import games.my.mrgs.internal.MRGSDefine;
import games.my.mrgs.internal.MRGSLifecycleModule;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.MRGSModules;
import games.my.mrgs.internal.config.ConfigHolder;
import games.my.mrgs.internal.config.GameConfig;
import games.my.mrgs.internal.integration.CheckIntegrationRequest;
import games.my.mrgs.internal.integration.CheckIntegrationResult;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.internal.integration.OnIntegrationInterceptor;

import java.util.HashMap;

import org.json.JSONObject;

final class MRGSAuthenticationModule extends MRGSLifecycleModule implements ConfigHolder.ConfigListener, OnIntegrationInterceptor {

    /**
     * Set only by init, and only when parameters were found; stays null otherwise, which turns
     * both integration hooks into no-ops.
     */
    @Nullable
    public MRGSMyGamesAuthParams myGamesAuthParams;

    public MRGSAuthenticationModule() {}

    @NonNull
    public String getVersion() {
        return "6.23.0";
    }

    @NonNull
    public String getBuild() {
        // Build number as a string, reused by getVersionString.
        return String.valueOf(11417);
    }

    @Override
    @NonNull
    public String getDescription() {
        // Joins version and build with a colon, giving "6.23.0:11417".
        return "6.23.0:" + getBuild();
    }

    @Override
    @NonNull
    public String getName() {
        return MRGSModules.AUTHENTICATION.moduleName;
    }

    @Override
    public boolean initialize(@NonNull MRGServiceImpl mrgService, @NonNull MRGServiceParams serviceParams,
                        @NonNull HashMap paramsMap,
                        @NonNull HashMap configParams) {
        MRGSIntegrationCheck.getDiagnosticInfo(AuthDiagnostic.class);
        MRGSMyGamesAuthParams mrgsMyGamesAuthParams = AuthUtils.findMyGamesParams(paramsMap, configParams);
        MRGSIntegrationCheck.getDiagnosticInfo(AuthDiagnostic.class).setParams(myGamesAuthParams);

        // Without parameters no MyGamesImpl is created and the wrapper gets no new base, yet init
        // still reports success.
        if (mrgsMyGamesAuthParams != null) {
            this.myGamesAuthParams = mrgsMyGamesAuthParams;
            MRGSIntegrationCheck.getDiagnosticInfo(AuthDiagnostic.class).setParams(mrgsMyGamesAuthParams);
            // The decoded string is only passed to the MyGamesImpl constructor.
            String pastBoards = MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_APPLICATIONS);
            MyGamesWrapper wrapper = (MyGamesWrapper) MRGSMyGames.getInstance();
            MyGamesImpl authentication = new MyGamesImpl(serviceParams.getAppId(),
                    pastBoards,
                    mrgsMyGamesAuthParams);
            // Copies the wrapper's current hide-brand flag into the new implementation before it
            // becomes the base, so a setting made before init is kept.
            authentication.setHideBrandOccurrences(wrapper.shouldHideBrandOccurrences());
            wrapper.setBase(authentication);
        }
        // Always true, so a missing MyGames configuration never fails module startup.
        return true;
    }

    @Override
    public void onAppStart(@NonNull Activity activity) {
        super.onAppStart(activity);
        MyGamesWrapper wrapper = (MyGamesWrapper) MRGSMyGames.getInstance();
        // Runs after the superclass hook, and runs whether or not init set a base on the wrapper.
        wrapper.onAppStart();
    }

    @Override
    public void onConfigLoaded(@NonNull GameConfig config) {
        MyGamesWrapper wrapper = (MyGamesWrapper) MRGSMyGames.getInstance();
        // Re-applied on every config update, so the latest config decides whether MyGames uses the
        // locale.
        wrapper.setLocalisationEnabled(config.shouldUseLocaleForPortal);
    }

    // #==============================================================================================
    // #region OnIntegrationInterceptor
    // #==============================================================================================

    @Override
    public void onIntegrationResult(@NonNull CheckIntegrationResult response) {
        // The response is forwarded to the diagnostics only when init found parameters.
        if (myGamesAuthParams != null) {
            MRGSIntegrationCheck.getDiagnosticInfo(AuthDiagnostic.class)
                    .onIntegrationResult(response.getOriginalResponse());
        }
    }

    @Override
    public void onInterceptRequest(@NonNull CheckIntegrationRequest request) {
        // Reads the field once into a local so the null check and the use see the same value.
        MRGSMyGamesAuthParams params = this.myGamesAuthParams;
        if (params != null) {
            // Adds the client id to the integration request under the key "mygames_client_id".
            request.addPostParam("mygames_client_id", params.getClientId());
        }
    }

    // #==============================================================================================
    // #endregion
    // #==============================================================================================

}
