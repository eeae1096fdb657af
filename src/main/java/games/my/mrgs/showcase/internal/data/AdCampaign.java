package games.my.mrgs.showcase.internal.data;

/**
 * One campaign of a roller, as the server sends it (RollerAds.fromMap): its id, store link,
 * recipient and creative files with their MD5 hashes, one per resolution.
 */
public final class AdCampaign {

    public String id;
    public String link;
    public int recipientId;
    public String creativeFile;
    public String creativeFileHash;
    public String creativeFile800;
    public String creativeFileHash800;
    public String creativeFile1200;
    public String creativeFileHash1200;
    public String creativeFile1920;
    public String creativeFileHash1920;
    public String creativeFile2400;
    public String creativeFileHash2400;
}
