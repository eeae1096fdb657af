/*
 * Callback type of the fragment's presenter field, also passed to CarouselSnapHelper; it adds
 * nothing to CarouselSnapHelper.Callback.
 */
package games.my.mrgs.showcase.internal.ui.showcase;

public interface ShowcaseCallbacks extends CarouselSnapHelper.Callback {

}
