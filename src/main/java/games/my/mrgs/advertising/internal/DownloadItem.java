package games.my.mrgs.advertising.internal;

import java.io.File;

/**
 * One file of a campaign to download: its link, its MD5 and where it is saved.
 */
public final class DownloadItem {
    public final String link;
    public final String hash;
    public final File file;

    public DownloadItem(String link, String hash, File file) {
        this.link = link;
        this.hash = hash;
        this.file = file;
    }
}
