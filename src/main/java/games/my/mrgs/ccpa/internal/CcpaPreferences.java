/*
 * Gives CCPA code access to the private shared-preferences file "mrgsccpa", wrapping it in a fresh
 * Prefs object on every call.
 */
package games.my.mrgs.ccpa.internal;

import android.content.Context;

import games.my.mrgs.utils.Prefs;

public final class CcpaPreferences {

    public final Context context;

    public CcpaPreferences(Context context) {
        this.context = context;
    }

    public final Prefs getPreferences() {
        return new Prefs(context.getSharedPreferences("mrgsccpa", 0));
    }

}
