/*
 * Holds a caller-given tag, a logger always tagged "AdResponseLoader" whatever that tag is, and a
 * b3_2 tracker that starts null.
 */
package io.bidmachine;

import androidx.annotation.NonNull;

import io.bidmachine.utils.TaggedLogger;
import m.b3_2;

public final class AdResponseLoader {

    public final String tag;

    public final TaggedLogger logger;

    public b3_2 tracker;

    public AdResponseLoader(@NonNull String tag) {
        this.tag = tag;
        this.logger = new TaggedLogger("AdResponseLoader");
    }
}
