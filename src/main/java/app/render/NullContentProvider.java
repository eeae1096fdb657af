/*
 * ContentProvider whose provide always returns null, exposed as one shared INSTANCE.
 */
package app.render;

import c1.c_2;

public final class NullContentProvider extends ContentProvider {

    public static final NullContentProvider INSTANCE = new NullContentProvider();

    @Override
    public final c_2 provide() {
        return null;
    }
}
