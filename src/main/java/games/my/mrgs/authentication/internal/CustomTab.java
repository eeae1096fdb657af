package games.my.mrgs.authentication.internal;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.authentication.internal.utils.CustomTabsUtils;

/** Opens a page in a custom tab of the given browser package, for a result. */
public final class CustomTab {
    private final String url;
    private final String packageName;

    public CustomTab(String url, String packageName) {
        this.url = url;
        this.packageName = packageName;
    }

    public boolean openCustomTabForResult(Activity activity, int requestCode) {
        CustomTabsIntent tab = new CustomTabsIntent.Builder().build();
        // BROWSER_SYSTEM_CHOICE: no browser with custom tabs was chosen, the system picks one.
        if (!CustomTabsUtils.BROWSER_SYSTEM_CHOICE.equals(packageName)) {
            tab.intent.setPackage(packageName);
        }
        tab.intent.setData(Uri.parse(url));
        try {
            activity.startActivityForResult(tab.intent, requestCode, tab.startAnimationBundle);
            return true;
        } catch (ActivityNotFoundException e) {
            MRGSLog.error("CustomTab couldn't open " + packageName + ": " + e);
            return false;
        }
    }
}
