/*
 * Wraps a kind-0 DataCollectionProvider to write heartbeats and schedules HeartbeatTask work on
 * the given executor. That work is skipped on API 24 and above while UserUnlockCheck reports the
 * user as locked.
 */
package app.datacollection;

import dispatch.UserUnlockCheck;

import android.content.Context;
import android.os.Build;

import com.facebook.h_2;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Set;
import java.util.concurrent.Executor;

import provider.ValueProvider;

public final class DataCollectionHelper implements HeartbeatController, HeartbeatInfoSource {
   public final DataCollectionProvider heartbeatProvider;
   public final Executor executor;
   public final ValueProvider settingsProvider;
   public final Set pendingKeys;
   public final Context context;

   public DataCollectionHelper(Context context, String persistenceKey, Set pendingKeys, ValueProvider settingsProvider, Executor executor) {
      DataCollectionProvider provider = new DataCollectionProvider(0, context, persistenceKey);
      this.heartbeatProvider = provider;
      this.pendingKeys = pendingKeys;
      this.executor = executor;
      this.settingsProvider = settingsProvider;
      this.context = context;
   }

   /**
    * Synchronized so concurrent callers do not interleave. Each call gets a fresh h_2 from the
    * provider and returns 3 if its j check on the current time passes (after calling h), otherwise
    * 1.
    */
   public final synchronized int storeHeartbeat() {
      long now = System.currentTimeMillis();
      h_2 storage = (h_2)this.heartbeatProvider.get();
      int code;
      if (storage.j(now)) {
         storage.h();
         code = 3;
      } else {
         code = 1;
      }

      return code;
   }

   public final Task getUserAgentAsync() {
      if (Build.VERSION.SDK_INT < 24 || UserUnlockCheck.isUserUnlocked(this.context)) {
         HeartbeatTask task = new HeartbeatTask(this, 0);
         return Tasks.call(this.executor, task);
      } else {
         // While the user is locked, returns an already completed task without touching storage.
         return Tasks.forResult("");
      }
   }

   /**
    * The tasks built here are discarded, so callers cannot observe when or whether sending
    * finished.
    */
   public final void sendHeartbeats() {
      if (this.pendingKeys.size() <= 0) {
         Tasks.forResult(null);
      } else if (Build.VERSION.SDK_INT >= 24 && !UserUnlockCheck.isUserUnlocked(this.context)) {
         Tasks.forResult(null);
      } else {
         HeartbeatTask task = new HeartbeatTask(this, 1);
         Tasks.call(this.executor, task);
      }
   }
}
