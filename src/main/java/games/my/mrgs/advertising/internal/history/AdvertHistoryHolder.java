package games.my.mrgs.advertising.internal.history;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a list of advert history items.
 */

public final class AdvertHistoryHolder {

    /**
     * The list is held as passed in, so later changes to it show through.
     */
    public List<AdvertHistoryItem> items;

    public AdvertHistoryHolder(ArrayList<AdvertHistoryItem> items) {
        this.items = items;
    }

}
