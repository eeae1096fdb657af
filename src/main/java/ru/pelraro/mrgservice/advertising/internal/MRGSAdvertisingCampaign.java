/*
 * Converts one advertising campaign between the server's key/value map and a typed record, and
 * back. fromMap copies the required fields, copies each optional resolution variant only when its
 * key is present, turns a numeric sub_id and string skip/click times into their field types, and
 * then sets the content type from which creative files survived. A wrong value type or unparsable
 * number anywhere makes fromMap log the error and return null rather than a partly filled
 * campaign. toMap writes the same keys back, leaving out incomplete file/hash pairs and times that
 * are not positive, so a zero default does not reappear as a key.
 */
package ru.pelraro.mrgservice.advertising.internal;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSMap;

public final class MRGSAdvertisingCampaign {

  /**
   * Set only by fromMap, from which creative files are present, never read from the map itself.
   */
  public enum ContentType {
    VIDEO,
    STATIC,
    PLAYABLE
  }

  public String campaignId;
  public String subId;
  public String link;
  public String creativeFile;
  public String creativeFileHash;

  /**
   * Optional resolution variants of the static creative; each file has its own hash and both stay
   * null when the keys are absent.
   */
  public String creativeFile800;
  public String creativeFileHash800;

  public String creativeFile1200;
  public String creativeFileHash1200;

  public String creativeFile1920;
  public String creativeFileHash1920;

  public String creativeFile2400;
  public String creativeFileHash2400;

  public String creativeVideoFile;
  public String creativeVideoFileHash;
  /**
   * Stays 0 when send_time is absent; toMap leaves out values that are not positive.
   */
  public double sendTime;
  public String creativeHtml5File;
  public String creativeHtml5FileHash;
  public ContentType contentType;
  /**
   * Both parsed from decimal strings in the map, so "5" becomes 5; they stay 0 when absent or
   * null.
   */
  public int skipTime;
  public int clickTime;

  /**
   * Callers must handle a null result, which any thrown error produces, for example a send_time
   * stored as an Integer instead of a Double.
   */
  public static MRGSAdvertisingCampaign fromMap(MRGSMap data) {
    try {
      MRGSAdvertisingCampaign newCampaign = new MRGSAdvertisingCampaign();
      newCampaign.campaignId = (String) data.get("id");

      // Only String and Integer are kept: 42 becomes "42", while a value of any other type leaves
      // subId null.
      if (data.containsKey("sub_id")) {
        Object subId = data.get("sub_id");
        if (subId instanceof String) {
          newCampaign.subId = (String) subId;
        } else if (subId instanceof Integer) {
          newCampaign.subId = String.valueOf(subId);
        }
      }

      newCampaign.creativeFile = (String) data.get("creative_file");
      newCampaign.creativeFileHash = (String) data.get("creative_file_hash");
      if (data.containsKey("creative_file_800")) {
        newCampaign.creativeFile800 = (String) data.get("creative_file_800");
      }

      if (data.containsKey("creative_file_hash_800")) {
        newCampaign.creativeFileHash800 = (String) data.get("creative_file_hash_800");
      }

      if (data.containsKey("creative_file_1200")) {
        newCampaign.creativeFile1200 = (String) data.get("creative_file_1200");
      }

      if (data.containsKey("creative_file_hash_1200")) {
        newCampaign.creativeFileHash1200 = (String) data.get("creative_file_hash_1200");
      }

      if (data.containsKey("creative_file_1920")) {
        newCampaign.creativeFile1920 = (String) data.get("creative_file_1920");
      }

      if (data.containsKey("creative_file_hash_1920")) {
        newCampaign.creativeFileHash1920 = (String) data.get("creative_file_hash_1920");
      }

      if (data.containsKey("creative_file_2400")) {
        newCampaign.creativeFile2400 = (String) data.get("creative_file_2400");
      }

      if (data.containsKey("creative_file_hash_2400")) {
        newCampaign.creativeFileHash2400 = (String) data.get("creative_file_hash_2400");
      }

      if (data.containsKey("creative_video_file")) {
        newCampaign.creativeVideoFile = (String) data.get("creative_video_file");
        newCampaign.creativeVideoFileHash = (String) data.get("creative_video_file_hash");
        // An empty name becomes null so the content-type choice below treats it as missing; a key
        // present with a null value throws here and fromMap returns null.
        if (newCampaign.creativeVideoFile.isEmpty()) {
          newCampaign.creativeVideoFile = null;
        }
      }
      if (data.containsKey("creative_html5_file")) {
        newCampaign.creativeHtml5File = (String) data.get("creative_html5_file");
        newCampaign.creativeHtml5FileHash = (String) data.get("creative_html5_file_hash");
        if (newCampaign.creativeHtml5File.isEmpty()) {
          newCampaign.creativeHtml5File = null;
        }
      }
      if (data.containsKey("send_time")) {
        newCampaign.sendTime = (Double) data.get("send_time");
      }

      newCampaign.link = (String) data.get("link");

      if (data.containsKey("skip_time")) {
        // A non-numeric string such as "abc" throws NumberFormatException, which also makes
        // fromMap return null.
        String skiptime_str = (String) data.get("skip_time");
        if (skiptime_str != null) {
          newCampaign.skipTime = Integer.valueOf(skiptime_str);
        }
      }

      if (data.containsKey("click_time")) {
        String clicktime_str = (String) data.get("click_time");
        if (clicktime_str != null) {
          newCampaign.clickTime = Integer.valueOf(clicktime_str);
        }
      }

      // The order sets priority: a campaign with both a video and an HTML5 file becomes VIDEO, and
      // one with neither becomes STATIC.
      newCampaign.contentType = newCampaign.creativeVideoFile != null ? ContentType.VIDEO
              : newCampaign.creativeHtml5File != null ? ContentType.PLAYABLE
              : ContentType.STATIC;

      return newCampaign;
    } catch (Throwable e) {
      MRGSLog.error("MRGSAdvertising error decoding campaign", e);
      return null;
    }
  }

  public final MRGSMap toMap() {
    MRGSMap map = new MRGSMap();
    // These five keys are always written, even when their values are null.
    map.put("id", campaignId);
    map.put("sub_id", subId);
    map.put("link", link);
    map.put("creative_file", creativeFile);
    map.put("creative_file_hash", creativeFileHash);
    // A pair is written only when both the file and its hash are non-null, so a file without a
    // hash is dropped.
    if (creativeFile800 != null && creativeFileHash800 != null) {
      map.put("creative_file_800", creativeFile800);
      map.put("creative_file_hash_800", creativeFileHash800);
    }
    if (creativeFile1200 != null && creativeFileHash1200 != null) {
      map.put("creative_file_1200", creativeFile1200);
      map.put("creative_file_hash_1200", creativeFileHash1200);
    }
    if (creativeFile1920 != null && creativeFileHash1920 != null) {
      map.put("creative_file_1920", creativeFile1920);
      map.put("creative_file_hash_1920", creativeFileHash1920);
    }
    if (creativeFile2400 != null && creativeFileHash2400 != null) {
      map.put("creative_file_2400", creativeFile2400);
      map.put("creative_file_hash_2400", creativeFileHash2400);
    }
    if (creativeVideoFile != null && creativeVideoFileHash != null) {
      map.put("creative_video_file", creativeVideoFile);
      map.put("creative_video_file_hash", creativeVideoFileHash);
    }
    if (creativeHtml5File != null && creativeHtml5FileHash != null) {
      map.put("creative_html5_file", creativeHtml5File);
      map.put("creative_html5_file_hash", creativeHtml5FileHash);
    }
    // Written as strings, the same form fromMap parses, so the value survives a round trip.
    if (skipTime > 0) {
      map.put("skip_time", String.valueOf(skipTime));
    }
    if (clickTime > 0) {
      map.put("click_time", String.valueOf(clickTime));
    }
    if (sendTime > 0) {
      // Stored as a Double, matching the cast in fromMap.
      map.put("send_time", sendTime);
    }
    return map;
  }
}
