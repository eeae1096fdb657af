/*
 * Display options for the showcase block, read leniently from its JSON object.
 */
package games.my.mrgs.internal.config;

import androidx.annotation.NonNull;

import org.json.JSONObject;

@SuppressWarnings("unused")
final public class ShowcaseConfig {

  public final boolean hideHeader;
  public final String imageUrl;

  public ShowcaseConfig(@NonNull JSONObject json) {
    // hideHeader is true only for the integer 1; a missing key gives false, and a missing imageUrl
    // gives an empty string.
    hideHeader = json.optInt("hideHeader", 0) == 1;
    imageUrl = json.optString("imageUrl");
  }

  @NonNull
  @Override
  public String toString() {
    return "ShowcaseConfig{" + "hideHeader=" + hideHeader + " imgUrl=" + imageUrl + '}';
  }
}
