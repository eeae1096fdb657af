/*
 * Holds the shared dispatcher instance and the start-listener contract.
 */
package games.my.mrgs.internal.lifecycle;

public abstract class LifecycleHolder {

  public static ActivityEventDispatcher instance;

  public interface Listener {
    void onActivityStarted(android.app.Activity activity);
  }

}
