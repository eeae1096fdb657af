package games.my.mrgs.ccpa;

import android.app.Activity;

import games.my.mrgs.ccpa.internal.DefaultCcpaController;

/**
 * Entry point for reading and changing the user's CCPA state. A process-wide instance is created
 * on first use.
 */
public abstract class CcpaController {

    public static volatile DefaultCcpaController instance;

    /**
     * Double-checked locking over the volatile field. Only the first call's activity is used;
     * later calls ignore the argument.
     */
    public static CcpaController getInstance(Activity activity) {
        DefaultCcpaController localInstance = instance;
        if (localInstance == null) {
            synchronized (CcpaController.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new DefaultCcpaController(activity);
                }
            }
        }
        return localInstance;
    }

    /**
     * <p>
     * VALUES:<br>
     * 0 Means user allows to process or share their personal information<br>
     * 1 Means user prevents to process or share their personal information <br>
     * DEFAULT: 0
     */
    public abstract int getUserPreference();

    /**
     * Returns true if the user was found to be located in a CCPA region
     */
    public abstract boolean isUnderCcpa();

    /**
     * <p>
     * VALUES:<br>
     * 0 Means user allows to process or share their personal information<br>
     * 1 Means user prevents to process or share their personal information <br>
     * DEFAULT: 0
     */
    public abstract void setUserPreference(int value);
}
