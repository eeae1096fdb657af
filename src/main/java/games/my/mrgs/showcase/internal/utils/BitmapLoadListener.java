/*
 * A marker type with no methods. ScaleBitmapTask casts it to ShowcaseLoader to reach the loader's
 * state.
 */
package games.my.mrgs.showcase.internal.utils;

public interface BitmapLoadListener {
}
