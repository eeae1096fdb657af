/*
 * Builds one of three values on each get() call, chosen by kind. For 0 it returns a new h_2 from a
 * context and persistence key. For 1 it returns a DataCollectionState whose enabled flag comes
 * from stored preferences, then manifest meta-data, then a default of true. For any other kind it
 * submits a ServiceHolder job to a ServiceManager's executor. The untyped first and second fields
 * carry that kind's inputs and are cast on every call, so a mismatched pairing fails with
 * ClassCastException at get() rather than at construction.
 */
package app.datacollection;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.os.Build;

import com.facebook.h_2;

import app.adapter.ServiceHolder;
import config.DataCollectionState;
import core.AppInstance;
import events.EventPublisher;
import provider.ValueProvider;
import service.ServiceManager;
import service.ServiceRequest;
import storage.ContextUtils;

public final class DataCollectionProvider implements ValueProvider {
   // 0: heartbeat storage, 1: data collection state, other: service submission
   public final int kind;
   public final Object first;
   public final Object second;

   public DataCollectionProvider(int kind, Object first, Object second) {
      this.kind = kind;
      this.first = first;
      this.second = second;
   }

   /**
    * Shortcut for kind 1, with the argument order reversed relative to storage: the context
    * becomes first and the app becomes second.
    */
   public DataCollectionProvider(AppInstance app, Context context) {
      this.kind = 1;
      this.second = app;
      this.first = context;
   }

   @Override
   public final Object get() {
      int kind = this.kind;
      if (kind != 0) {
         if (kind != 1) {
            ServiceRequest request = (ServiceRequest)this.first;
            ServiceManager manager = (ServiceManager)this.second;
            // Each call submits a new job, so calling get() twice schedules the request twice.
            return manager.executor.submit(new ServiceHolder(manager, request));
         } else {
            Context context = (Context)this.first;
            AppInstance app = (AppInstance)this.second;
            String persistenceKey = app.getPersistenceKey();
            EventPublisher publisher = (EventPublisher)app.components.get(EventPublisher.class);
            DataCollectionState state = new DataCollectionState();
            Context storageContext = context;
            // From API 24 the preferences are read through the context returned by
            // ContextUtils.createDeviceProtectedStorageContext; older versions use the given
            // context directly.
            if (Build.VERSION.SDK_INT >= 24) {
               storageContext = ContextUtils.createDeviceProtectedStorageContext(context);
            }

            // The file name ends with the app's persistence key, so each AppInstance keeps a
            // separate flag.
            SharedPreferences preferences = storageContext.getSharedPreferences("com.google.firebase.common.prefs:" + persistenceKey, 0);
            boolean stored = preferences.contains("firebase_data_collection_default_enabled");
            boolean enabled = true;
            // A stored value wins over the manifest; for example, stored false with manifest true
            // yields false.
            if (stored) {
               enabled = preferences.getBoolean("firebase_data_collection_default_enabled", true);
            } else {
               // fall back to the manifest meta-data when nothing was stored
               try {
                  PackageManager packageManager = storageContext.getPackageManager();
                  if (packageManager != null) {
                     ApplicationInfo applicationInfo = packageManager.getApplicationInfo(storageContext.getPackageName(), 128);
                     if (applicationInfo != null) {
                        BaseBundle metaData = applicationInfo.metaData;
                        if (metaData != null && metaData.containsKey("firebase_data_collection_default_enabled")) {
                           enabled = applicationInfo.metaData.getBoolean("firebase_data_collection_default_enabled");
                        }
                     }
                  }
               } catch (PackageManager.NameNotFoundException exception) {
                  // A missing package is treated like absent meta-data, so collection stays
                  // enabled.
                  enabled = true;
               }
            }

            state.enabled = enabled;
            return state;
         }
      } else {
         Context context = (Context)this.first;
         String persistenceKey = (String)this.second;
         return new h_2(context, persistenceKey);
      }
   }
}
