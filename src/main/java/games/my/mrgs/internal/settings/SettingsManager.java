/*
 * Loads service settings from an MRGService XML stream and saves the resulting params, encrypted,
 * into shared preferences. The singleton holds the parsed params and external SDK settings between
 * those steps; saveSettings writes nothing while params is null.
 */
package games.my.mrgs.internal.settings;

import android.content.Context;
import android.util.Base64;

import games.my.mrgs.EncryptionUtils;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.MRGSDefine;
import games.my.mrgs.internal.integration.IntegrationLocator;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class SettingsManager {

  public static final SettingsManager instance = new SettingsManager();
  public static final String TAG = SettingsManager.class.getSimpleName();
  public MRGServiceParams params;
  public final HashMap extras;
  public HashMap externalSdkSettings;

  public SettingsManager() {
    this.extras = new HashMap<>();
    this.externalSdkSettings = new HashMap<>();
  }

  public boolean loadFromStream(final InputStream stream, final String appId, final String secret) throws XmlPullParserException, IOException {
    final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
    factory.setNamespaceAware(true);
    final XmlPullParser parser = factory.newPullParser();
    parser.setInput(new InputStreamReader(stream));
    try {
      // Expected layout: root MRGService, then Options as its first child, then ExternalSDK as the
      // next sibling, in that order.
      parser.nextTag();
      parser.require(XmlPullParser.START_TAG, null, "MRGService");
      parser.nextTag();
      final OptionsParser optionsParser = new OptionsParser(appId, secret);
      // params is assigned before ExternalSDK is parsed, so it stays set even if that later step
      // fails and the method returns false.
      this.params = optionsParser.parseOptions(parser);
      parser.nextTag();
      this.externalSdkSettings = ExternalSdkParser.parseExternalSdkSettings(parser);
    } catch (final Exception e) {
      MRGSLog.error(e);
      IntegrationLocator.getInstance().addSdkProblem("MRGService.xml", e.getLocalizedMessage());
      return false;
    } finally {
      // The stream is closed on every path, including failure.
      stream.close();
    }
    return true;
  }

  public final void saveSettings(final Context context) {
    if (this.params != null) {
      try {
        final String alias = MRGSDefine.ENCRIPT_APP_INFO;
        final byte[] bytes = this.params.toJson().toString().getBytes();
        final byte[] encrypted = EncryptionUtils.encryptOrNull(bytes, alias.getBytes());
        // On encryption failure nothing is written, so any earlier stored value remains.
        if (encrypted == null) {
          MRGSLog.d("MRGService#saveSettings: encryption failed");
          return;
        }
        final String base64 = Base64.encodeToString(encrypted, 0);
        // The Base64 text is stored under service_params; apply commits asynchronously.
        context.getSharedPreferences("MRGService", Context.MODE_PRIVATE).edit().putString("service_params", base64).apply();
      } catch (final JSONException e) {
        MRGSLog.d("MRGService#saveSettings: " + e);
      }
    }
  }

}
