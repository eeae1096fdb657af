/* Stand-in for Play Games Services v2 (not served here): a loaded list of players. */
package com.google.android.gms.games;

import java.util.ArrayList;
import java.util.List;

public class PlayerBuffer {
    private final List<PlayerRef> players;

    public PlayerBuffer(List<PlayerRef> players) {
        this.players = new ArrayList<>(players);
    }

    public int getCount() {
        return players.size();
    }

    public PlayerRef get(int i) {
        return players.get(i);
    }

    public void release() {
        players.clear();
    }
}
