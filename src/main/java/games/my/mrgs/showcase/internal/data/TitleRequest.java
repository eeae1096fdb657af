/*
 * Holds one image download request: source URL, expected hash, and target file.
 */
package games.my.mrgs.showcase.internal.data;

import java.io.File;

public final class TitleRequest {

    public final String url;
    public final File file;
    public final String hash;

    /**
     * Arguments come in url, hash, file order, unlike the field order.
     */
    public TitleRequest(String url, String hash, File file) {
        this.url = url;
        this.file = file;
        this.hash = hash;
    }
}
