/*
 * Base for the dialog's HTML pages. Each page reads its markup from the asset at assetPath and
 * decides how to react to a url the WebView tried to open. The second constructor argument is not
 * stored.
 */
package games.my.mrgs.coppa.internal.ui.pages;

import android.content.Context;
import android.util.Log;

import games.my.mrgs.utils.MRGSStringUtils;

import games.my.mrgs.utils.IoUtils;

public abstract class BasePage {
	public final String assetPath;

	public BasePage(String assetPath, String resourceName) {
		this.assetPath = assetPath;
	}

	public abstract void handleNavigation(PageNavigator navigator, String url);

	/**
	 * Null means the page has no back target; subclasses return the class of the page to go back
	 * to.
	 */
	public Class<?> getBackPageClass() { return null; }

	public String loadHtml(Context context) throws AssertionError {
		String html = readAsset(context);
		// Read the asset once more when the first read gave nothing
		return MRGSStringUtils.isEmpty(html) ? readAsset(context) : html;
	}

	public final String readAsset(Context context) {
		try {
			return IoUtils.readString(context.getAssets().open(assetPath));
		} catch (Exception e) {
			Log.e("MRGSCoppaDialog", "Could not open COPPA file: " + assetPath, e);
			return null;
		}
	}
}
