/*
 * Normalises any image value to an r5.g, so callers can pass either a prebuilt r5.g, which is
 * returned unchanged, or a raw source, which is wrapped using the Context read from the composer.
 */
package app.render;

import android.content.Context;

import androidx.compose.ui.platform.m0_2;

import com.moloco.sdk.internal.publisher.g0_2;

import j0.a1_2;
import j0.b2_2;
import j0.j_2;
import j0.x_2;
import j0.y_2;

public abstract class ImageSourceResolver {

    public static final int DEFAULT_FLAGS = 0;
    public static final long DEFAULT_SIZE = g0_2.x((int) DEFAULT_FLAGS, (int) DEFAULT_FLAGS);

    public static final r5.g resolveImageSource(Object image, j_2 composer) {
        a1_2 marker = y_2.a;
        if (image instanceof r5.g) {
            return (r5.g) image;
        }
        b2_2 localContext = m0_2.b;
        // The composer must be an x_2, or this cast throws.
        Context context = (Context) ((x_2) composer).i(localContext);
        r5.f_2 builder = new r5.f_2(context);
        builder.c = image;
        return builder.a();
    }
}
