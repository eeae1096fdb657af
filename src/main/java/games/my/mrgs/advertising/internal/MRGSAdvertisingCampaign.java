/*
 * Converts an advert campaign between the server's MRGSMap form and typed fields. fromMap reads
 * the link, the creative image in up to four sizes with their hashes, the video and playable
 * files, and the send, skip and click times, then picks the content type from which files are
 * present. toMap writes the same keys back, leaving out file pairs that miss a half and times that
 * are not above zero.
 */
package games.my.mrgs.advertising.internal;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;

public final class MRGSAdvertisingCampaign {

  /**
   * Set in fromMap: VIDEO when a video link is present, else PLAYABLE when a playable link is,
   * else STATIC.
   */
  public enum ContentType {
    VIDEO,
    STATIC,
    PLAYABLE
  }

  public String id;
  public String subId;
  public String url;
  public String image;
  public String imageHash;

  public String defaultImage;
  public String defaultImageHash;

  public String image1200;
  public String image1200Hash;

  public String image1920;
  public String image1920Hash;

  public String image2400;
  public String image2400Hash;

  public String videoUrl;
  public String videoHash;
  public double sendTime;
  public String playableUrl;
  public String playableHash;
  public String archiveUrl;
  public ContentType contentType;
  public int skipTime;
  public int clickTime;

  // Read by the show screens; the server keys that carry them are not known, so they keep their
  // defaults.
  public int duration;
  public int countdown;
  public int expiration;
  public float completionRatio;
  public float watchRatio;
  public String requestToken;

  /**
   * Any exception while reading, such as a value of an unexpected type or an unparsable time, is
   * logged and gives null instead of a campaign.
   */
  public static MRGSAdvertisingCampaign fromMap(MRGSMap data) {
    try {
      MRGSAdvertisingCampaign newCampaign = new MRGSAdvertisingCampaign();
      newCampaign.id = (String) data.get("id");

      // sub_id may arrive as text or as an Integer, so 42 becomes "42"; any other type leaves
      // subId null.
      if (data.containsKey("sub_id")) {
        Object subId = data.get("sub_id");
        if (subId instanceof String) {
          newCampaign.subId = (String) subId;
        } else if (subId instanceof Integer) {
          newCampaign.subId = String.valueOf(subId);
        }
      }

      newCampaign.image = (String) data.get("creative_file");
      newCampaign.imageHash = (String) data.get("creative_file_hash");
      if (data.containsKey("creative_file_800")) {
        newCampaign.defaultImage = (String) data.get("creative_file_800");
      }

      if (data.containsKey("creative_file_hash_800")) {
        newCampaign.defaultImageHash = (String) data.get("creative_file_hash_800");
      }

      if (data.containsKey("creative_file_1200")) {
        newCampaign.image1200 = (String) data.get("creative_file_1200");
      }

      if (data.containsKey("creative_file_hash_1200")) {
        newCampaign.image1200Hash = (String) data.get("creative_file_hash_1200");
      }

      if (data.containsKey("creative_file_1920")) {
        newCampaign.image1920 = (String) data.get("creative_file_1920");
      }

      if (data.containsKey("creative_file_hash_1920")) {
        newCampaign.image1920Hash = (String) data.get("creative_file_hash_1920");
      }

      if (data.containsKey("creative_file_2400")) {
        newCampaign.image2400 = (String) data.get("creative_file_2400");
      }

      if (data.containsKey("creative_file_hash_2400")) {
        newCampaign.image2400Hash = (String) data.get("creative_file_hash_2400");
      }

      if (data.containsKey("creative_video_file")) {
        newCampaign.videoUrl = (String) data.get("creative_video_file");
        newCampaign.videoHash = (String) data.get("creative_video_file_hash");
        // An empty video link counts as no video, so the content type falls through to playable or
        // static.
        if (newCampaign.videoUrl.isEmpty()) {
          newCampaign.videoUrl = null;
        }
      }
      if (data.containsKey("creative_html5_file")) {
        newCampaign.playableUrl = (String) data.get("creative_html5_file");
        newCampaign.playableHash = (String) data.get("creative_html5_file_hash");
        // An empty playable link likewise counts as none, leaving the campaign STATIC when there
        // is no video either.
        if (newCampaign.playableUrl.isEmpty()) {
          newCampaign.playableUrl = null;
        }
      }
      if (data.containsKey("send_time")) {
        // send_time must arrive as a Double; a value of another type throws here and the whole
        // campaign decodes to null.
        newCampaign.sendTime = (Double) data.get("send_time");
      }

      newCampaign.url = (String) data.get("link");

      if (data.containsKey("skip_time")) {
        // skip_time comes as decimal text, e.g. "5" gives 5; text that is not a number throws
        // NumberFormatException, caught below.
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

      // Video takes precedence over playable, so a campaign carrying both files is VIDEO.
      newCampaign.contentType = newCampaign.videoUrl != null ? ContentType.VIDEO
              : newCampaign.playableUrl != null ? ContentType.PLAYABLE
              : ContentType.STATIC;

      return newCampaign;
    } catch (Throwable e) {
      MRGSLog.error("MRGSAdvertising error decoding campaign", e);
      return null;
    }
  }

  /**
   * The map fromMap reads back: id, sub_id, link and the base creative file and hash are put even
   * when null. Each sized image, video and playable is put only when both link and hash are set.
   * Times are put only when above zero, so a skipTime of 0 is left out and reads back as 0.
   */
  public final MRGSMap toMap() {
    MRGSMap map = new MRGSMap();
    map.put("id", id);
    map.put("sub_id", subId);
    map.put("link", url);
    map.put("creative_file", image);
    map.put("creative_file_hash", imageHash);
    if (defaultImage != null && defaultImageHash != null) {
      map.put("creative_file_800", defaultImage);
      map.put("creative_file_hash_800", defaultImageHash);
    }
    if (image1200 != null && image1200Hash != null) {
      map.put("creative_file_1200", image1200);
      map.put("creative_file_hash_1200", image1200Hash);
    }
    if (image1920 != null && image1920Hash != null) {
      map.put("creative_file_1920", image1920);
      map.put("creative_file_hash_1920", image1920Hash);
    }
    if (image2400 != null && image2400Hash != null) {
      map.put("creative_file_2400", image2400);
      map.put("creative_file_hash_2400", image2400Hash);
    }
    if (videoUrl != null && videoHash != null) {
      map.put("creative_video_file", videoUrl);
      map.put("creative_video_file_hash", videoHash);
    }
    if (playableUrl != null && playableHash != null) {
      map.put("creative_html5_file", playableUrl);
      map.put("creative_html5_file_hash", playableHash);
    }
    if (skipTime > 0) {
      map.put("skip_time", String.valueOf(skipTime));
    }
    if (clickTime > 0) {
      map.put("click_time", String.valueOf(clickTime));
    }
    if (sendTime > 0) {
      map.put("send_time", sendTime);
    }
    return map;
  }
}
