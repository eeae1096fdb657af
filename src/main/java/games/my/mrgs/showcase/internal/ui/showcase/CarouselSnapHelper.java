package games.my.mrgs.showcase.internal.ui.showcase;

import androidx.recyclerview.widget.LinearSnapHelper;

/**
 * Snaps the carousel to the banner nearest the centre.
 */
public final class CarouselSnapHelper extends LinearSnapHelper {

    public interface Callback {
    }

    public final Callback callback;

    public CarouselSnapHelper(Callback callback) {
        this.callback = callback;
    }
}
