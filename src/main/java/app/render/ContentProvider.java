/*
 * Abstract supplier of a c_2 value; implementations may return null.
 */
package app.render;

import c1.c_2;

public abstract class ContentProvider {
    public abstract c_2 provide();
}
