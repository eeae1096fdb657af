package games.my.mrgs.showcase.internal.utils;

/**
 * A campaign image chosen for a resolution: its URL, the resolution and the file's MD5 hash.
 */
public final class ImageInfo {

    public final String url;
    public final String hash;
    public final int resolution;

    public ImageInfo(String url, String hash, int resolution) {
        this.url = url;
        this.hash = hash;
        this.resolution = resolution;
    }
}
