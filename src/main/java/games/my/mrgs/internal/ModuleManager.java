/*
 * Discovers integration modules by reflection from the MRGSModules list and keeps those whose
 * class loads and constructs. It then initializes each one with the service, the params and the
 * shared maps. Modules that succeed and implement AppsFlyerIdHolder or MobTrackingBridge are
 * remembered for later use. Failures are reported to IntegrationLocator. Integration-check events
 * are later forwarded to modules that also implement IntegrationCheckListener.
 */
package games.my.mrgs.internal;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.advertising.internal.requests.CampaignRequest;
import games.my.mrgs.internal.appsflyer.AppsFlyerIdHolder;
import games.my.mrgs.internal.integration.IntegrationCheckConfig;
import games.my.mrgs.internal.integration.IntegrationCheckListener;
import games.my.mrgs.internal.integration.IntegrationLocator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class ModuleManager implements IntegrationCheckListener {
  public ArrayList<IntegrationModule> modules = new ArrayList<>();

  public AppsFlyerIdHolder appsFlyerProvider;

  public MobTrackingBridge mobTrackingBridge;

  public final void initModules(MRGServiceImpl integrationManagerListener, MRGServiceParams params, HashMap shared, HashMap applicationInfoMap) {
    // Discovery runs only while the list is empty. Once any module is found, later calls do
    // nothing; if none was found, the next call searches again.
    if (this.modules.isEmpty()) {

      ArrayList<IntegrationModule> itemsList = new ArrayList<>(MRGSModules.values().length);
      MRGSModules[] modules = MRGSModules.values();
      final MRGSModules[] arrayOfModules2 = modules;
      final int num2 = modules.length;
      for (int index = 0; index < num2; index++) {
        // Joins path and moduleName with a dot; for example, "a.b" and "C" give "a.b.C".
        String className = arrayOfModules2[index].path + "." + arrayOfModules2[index].moduleName;
        if (!ReflectionUtils.isClassAvailable(className)) continue;

        final ReflectionUtils.ReflectedReceiver instance = ReflectionUtils.createInstance(className);
        // A failed construction leaves the receiver's instance null, so that module is skipped.
        if (instance.instance != null) {
          itemsList.add((IntegrationModule) instance.instance);
        }
      }

      // The list is stored before initialization, so event forwarding also reaches modules whose
      // initialize fails.
      this.modules = itemsList;


      Iterator arrayList = itemsList.iterator();
      while (arrayList.hasNext()) {
        final IntegrationModule module = (IntegrationModule) arrayList.next();

        try {
          // Each module is wrapped on its own, so one module's exception does not stop the rest
          // from initializing.
          if (module.initialize(integrationManagerListener, params, shared, applicationInfoMap)) {
            MRGSLog.d(String.format("Module %s (%s) was initialised", module.getName(), module.getDescription()));

            if (module instanceof AppsFlyerIdHolder) {
              this.appsFlyerProvider = (AppsFlyerIdHolder) module;
              MRGSLog.d("ModuleManger: AppsFlyerProvider was found");
            }
            if (module instanceof MobTrackingBridge) {
              this.mobTrackingBridge = (MobTrackingBridge) module;
              MRGSLog.d("MobTrackingBridge was found");
            }

          } else {
            MRGSLog.d("Couldn't initialise module " + module.getName() + "!!!");
            // A false return only marks that not all external SDKs started. A thrown exception
            // instead records a named problem with its message.
            IntegrationLocator.getInstance().allExternalSdksStarted = false;
          }
        } catch (Throwable throwable) {
          MRGSLog.error("Couldn't initialise module " + module.getName() + " : " + throwable.getMessage());
          IntegrationLocator.getInstance().addSdkProblem(module.getName(), throwable.getMessage());
        }
      }
    }
  }

  @Override
  public final void onSettingsReceived(IntegrationCheckConfig event) {
    // Only modules that also implement IntegrationCheckListener get events.
    for (IntegrationModule module : this.modules) {
      if (!(module instanceof IntegrationCheckListener)) continue;
      ((IntegrationCheckListener) module).onSettingsReceived(event);
    }
  }

  @Override
  public final void onAdvertisingResponse(CampaignRequest request) {
    for (IntegrationModule module : this.modules) {
      if (!(module instanceof IntegrationCheckListener)) continue;
      ((IntegrationCheckListener) module).onAdvertisingResponse(request);
    }
  }
}
