/* Stand-in for Play Games Services v2 (not served here): a player as the service keeps it. */
package com.google.android.gms.games;

import android.net.Uri;

public class PlayerRef implements Player {
    private final String id;
    private final String name;
    private final Uri icon;

    /** icon: the avatar's address, or null for none. */
    public PlayerRef(String id, String name, String icon) {
        this.id = id;
        this.name = name;
        this.icon = icon != null ? Uri.parse(icon) : null;
    }

    @Override
    public String getPlayerId() {
        return id;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    @Override
    public boolean hasIconImage() {
        return icon != null;
    }

    @Override
    public Uri getIconImageUri() {
        return icon;
    }
}
